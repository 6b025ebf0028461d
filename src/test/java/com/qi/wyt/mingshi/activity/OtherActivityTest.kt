/*
 * Exercises the category video screen. It receives type, title and colors in its intent, loads
 * tabs and paged videos from the stub server, and gates videos behind login and membership. open
 * builds the intent, videos waits for the first row, and tap clicks a row's image and returns what
 * it started, null when a dialog appeared instead. The gating test walks a guest, a logged-in
 * non-member and a member enabled on the server. The membership reaches the stored preferences
 * through another screen's load.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.PreferenceUtils
import com.lzy.okgo.OkGo
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

class OtherActivityTest : AppTest() {
    private val phone = "13800000001"

    private fun open(type: String = "gl_kexue_1") = Robolectric.buildActivity(OtherActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OtherActivity::class.java).putExtra("type", type)
            .putExtra("text", "科学之物体").putExtra("titleColor", "#f6ff00").putExtra("topColor", "#f07ace")
    ).setup().get()

    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_item_text).text.toString() }

    /**
     * also hands back the list once at least one row is attached.
     */
    private fun videos(activity: OtherActivity) = activity.findViewById<RecyclerView>(R.id.rl_videolist)
        .also { list -> waitFor("videos") { list.childCount > 0 } }

    private fun tap(activity: OtherActivity, position: Int): Intent? {
        videos(activity).getChildAt(position).findViewById<View>(R.id.iv_item_img).performClick()
        // Gives null when the tap started nothing, which is how a gating dialog shows up here.
        return nextStarted(activity)
    }

    /** Tabs and the first page come from the server, load more appends page 2, a tab switch reloads page 1. */
    @Test
    fun showsTabsAndPagesOfVideos() {
        val activity = open()
        val tabs = activity.findViewById<RecyclerView>(R.id.rl_titlelist)
        val videos = videos(activity)
        // The first page holds four videos.
        waitFor { names(videos).size == 4 }
        assertEquals("科学之物体", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(Color.parseColor("#f07ace"), (activity.findViewById<View>(R.id.ll_top).background as ColorDrawable).color)
        assertEquals(listOf("趣味科学", "动手实验"), names(tabs))
        // The first tab is the selected one and takes the title color from the intent.
        assertEquals(Color.parseColor("#f6ff00"), (tabs.getChildAt(0) as TextView).currentTextColor)
        assertEquals((1..4).map { "趣味科学 第${it}集" }, names(videos))
        // Only the first video carries the free label for a guest.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE),
            (0 until 4).map { videos.getChildAt(it).findViewById<View>(R.id.tv_free).visibility })

        val refresh = activity.findViewById<View>(R.id.sr_refresh_other)
        // A synthetic upward drag on the refresh layout: five events 20 ms apart at x 100. It goes
        // down at y 300, moves through 240, 180 and 120, and lifts at 60, so the finger travels
        // 240 px up to trigger load more.
        for (i in 0..4) refresh.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, when (i) {
            0 -> MotionEvent.ACTION_DOWN
            4 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }, 100f, 300f - i * 60f, 0))
        // Page 2 appends three more videos, so episodes 1 to 7 show.
        waitFor("page 2") { names(videos) == (1..7).map { "趣味科学 第${it}集" } }
        tabs.getChildAt(1).performClick()
        waitFor("second tab") { names(videos) == (1..3).map { "动手实验 第${it}集" } }
        // An adapter count of 3 shows the tab switch replaced the list with page 1 instead of
        // appending to it.
        assertEquals(3, videos.adapter!!.itemCount)

        activity.findViewById<View>(R.id.tv_history).performClick()
        val history = nextStarted(activity)!!
        assertEquals(OtherHistoryActivity::class.java.name, history.component!!.className)
        // The history screen receives the top color under the key color.
        assertEquals("#f07ace", history.getStringExtra("color"))
    }

    /** The first video is free; others ask guests to log in and non-members to pay; members play and are recorded. */
    @Test
    fun videosAreGatedByLoginAndMembership() {
        var activity = open()
        // A guest can open the first video because it is free.
        val free = tap(activity, 0)!!
        assertEquals(OtherPlayActivity::class.java.name, free.component!!.className)
        // classid is passed as the item's id turned into a string.
        assertEquals(activity.videoData[0].id.toString(), free.getStringExtra("classid"))
        // The second video starts nothing for a guest and shows the login dialog instead.
        assertEquals(null, tap(activity, 1))
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("请先登录", dialog.findViewById<TextView>(R.id.tv_tip).text.toString())
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertFalse(dialog.isShowing)

        // logIn returns the finished login screen, and the screen it started must be VipActivity.
        assertEquals(VipActivity::class.java.name, nextStarted(logIn(phone))!!.component!!.className)
        // The screen is reopened so it reads the logged-in state.
        activity = open()
        assertEquals(null, tap(activity, 1))
        dialog = ShadowDialog.getLatestDialog()
        // A logged-in non-member gets the membership dialog, whose button opens the pay screen.
        dialog.findViewById<View>(R.id.tv_getvip).performClick()
        assertEquals(WebPayActivity::class.java.name, nextStarted(activity)!!.component!!.className)

        // Makes the user a member of type 1 on the server only, so the app does not know yet.
        StubServer.makeMember(phone, 1, "2099-01-01 00:00:00")
        // Opening ScienceActivity is what brings the new membership into the stored viptype, which
        // the next line waits for.
        Robolectric.buildActivity(ScienceActivity::class.java).setup()
        waitFor("viptype") { PreferenceUtils.getPreference(activity, "viptype", 0) == 1 }
        activity = open()
        // Members no longer see the free label on the first video.
        assertEquals(View.GONE, videos(activity).getChildAt(0).findViewById<View>(R.id.tv_free).visibility)
        val paid = tap(activity, 1)!!
        assertEquals(activity.videoData[1].id.toString(), paid.getStringExtra("classid"))
        // No new dialog was shown, so the latest is still the one from the non-member tap.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        // Waits for in-flight requests, among them recording this play, before the history is
        // read.
        waitFor { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        val history = Robolectric.buildActivity(OtherHistoryActivity::class.java,
            Intent().putExtra("color", "#f07ace")).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rl_other_history)
        // Only the member's episode 2 is listed. The guest's earlier opening of episode 1 is
        // absent.
        waitFor("history") { names(list) == listOf("趣味科学 第2集") }
    }

    /** A category the server does not know gives the failure message. */
    @Test
    fun unknownTypeFails() {
        open("gl_unknown")
        waitForToast("数据获取失败")
    }
}
