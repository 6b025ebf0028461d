/*
 * Holds screens pushed onto it so that finishAll can finish them together in push order and then
 * forget them, while clear forgets them without finishing any.
 */
package app.util

import android.app.Activity

/** The play screens stacked on each other, finished together on back. */
object ActivityStack {
    private val activities = ArrayList<Activity>()

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun finishAll() {
        for (activity in activities) {
            activity.finish()
        }
        activities.clear()
    }

    fun clear() {
        activities.clear()
    }
}
