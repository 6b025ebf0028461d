/*
 * Checks the home screen's two-tab menu. The first tab lists the study entries and the second,
 * reached through the navigation row, lists the account entries. The test taps every entry and
 * compares the started intent with the expected screen.
 */
package com.qi.wyt.mingshi.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {
    private fun entries(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_item).text.toString() }

    @Test
    fun tabsSwapEntriesAndEachEntryOpensItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val funList = activity.findViewById<RecyclerView>(R.id.rv_fun)
        val navigation = activity.findViewById<RecyclerView>(R.id.rv_navigation)
        // Without any tap, the first tab's entries show on start.
        assertEquals(listOf("我的课本", "学习记录", "科学"), entries(funList))
        val study = listOf(BookActivity::class.java, HistoryActivity::class.java, ScienceActivity::class.java)
        for ((i, screen) in study.withIndex()) {
            // Entries are matched to screens by position, so the order of study must follow the
            // displayed order.
            funList.getChildAt(i).findViewById<android.view.View>(R.id.iv_item).performClick()
            assertEquals(screen.name, nextStarted(activity)!!.component!!.className)
        }

        // Navigation row 1 is the second tab. Its entries replace the first tab's in the same
        // list, which the next line waits for.
        navigation.getChildAt(1).performClick()
        waitFor { entries(funList) == listOf("会员中心", "兑换码", "登录") }
        val mine = listOf(VipActivity::class.java, ExchangeActivity::class.java, LoginActivity::class.java)
        for ((i, screen) in mine.withIndex()) {
            funList.getChildAt(i).findViewById<android.view.View>(R.id.iv_item).performClick()
            assertEquals(screen.name, nextStarted(activity)!!.component!!.className)
        }
    }
}
