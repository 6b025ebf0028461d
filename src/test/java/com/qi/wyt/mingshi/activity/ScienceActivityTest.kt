/*
 * Checks that each of ScienceActivity's four category images starts OtherActivity with a type
 * numbered by its position, the category title and fixed title and top colours. The captured
 * intent then builds an OtherActivity, which must load at least one tab from the stub for that
 * type. Finally the back image must finish the screen.
 */
package com.qi.wyt.mingshi.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ScienceActivityTest : AppTest() {
    /** Each category opens OtherActivity with its type, title and colours, and the server knows the type. */
    @Test
    fun categoriesOpenTheirVideoScreens() {
        val activity = Robolectric.buildActivity(ScienceActivity::class.java).setup().get()
        val categories = listOf(R.id.iv_kxwt to "科学之物体", R.id.iv_kxsm to "科学之生命",
            R.id.iv_kxdq to "科学之地球", R.id.iv_kxgdr to "科学之光电热")
        for ((i, category) in categories.withIndex()) {
            activity.findViewById<View>(category.first).performClick()
            val intent = nextStarted(activity)!!
            assertEquals(OtherActivity::class.java.name, intent.component!!.className)
            // withIndex counts from zero, so the first category maps to gl_kexue_1.
            assertEquals("gl_kexue_${i + 1}", intent.getStringExtra("type"))
            assertEquals(category.second, intent.getStringExtra("text"))
            assertEquals("#f6ff00", intent.getStringExtra("titleColor"))
            assertEquals("#f07ace", intent.getStringExtra("topColor"))
            // Building from the captured intent ties the server check to exactly the extras that
            // were sent.
            val other = Robolectric.buildActivity(OtherActivity::class.java, intent).setup().get()
            waitFor("tabs of ${category.second}") { other.findViewById<RecyclerView>(R.id.rl_titlelist).childCount > 0 }
        }
        activity.findViewById<View>(R.id.iv_back_science).performClick()
        assertTrue(activity.isFinishing)
    }
}
