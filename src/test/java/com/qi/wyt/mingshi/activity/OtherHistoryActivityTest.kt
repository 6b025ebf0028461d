/*
 * Checks the per-category learn history. A logged-in user plays the free first video of each tab,
 * then the history screen lists, deletes and replays those entries. playTwoVideos switches tabs
 * and waits for all requests after each tap, so each play record is on the server before the next
 * step. history opens a fresh screen with the top color in its intent. One test holds back server
 * answers with a latch to check that delete mode waits for the list to arrive.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch

class OtherHistoryActivityTest : AppTest() {
    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_item_text).text.toString() }

    private fun deleteButtons(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.iv_item_delete).visibility }

    /** A logged-in user plays the free first video of both tabs; their classids are returned. */
    private fun playTwoVideos(): List<String?> {
        val phone = "13800000002"
        // Discards the intent the finished login started, since only the login side effect is
        // needed.
        nextStarted(logIn(phone))
        val other = Robolectric.buildActivity(OtherActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OtherActivity::class.java).putExtra("type", "gl_kexue_1")
                .putExtra("text", "科学之物体").putExtra("titleColor", "#f6ff00").putExtra("topColor", "#f07ace")
        ).setup().get()
        val videos = other.findViewById<RecyclerView>(R.id.rl_videolist)
        return listOf("趣味科学", "动手实验").mapIndexed { tab, name ->
            if (tab > 0) other.findViewById<RecyclerView>(R.id.rl_titlelist).getChildAt(tab).performClick()
            // Waits until the tab's own first episode is shown, so the tap below hits the right
            // video.
            waitFor("tab $name") { names(videos).firstOrNull() == "$name 第1集" }
            videos.getChildAt(0).findViewById<View>(R.id.iv_item_img).performClick()
            waitFor { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
            nextStarted(other)!!.getStringExtra("classid")
        }
    }

    private fun history(): Pair<OtherHistoryActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(OtherHistoryActivity::class.java,
            Intent().putExtra("color", "#f07ace")).setup().get()
        return activity to activity.findViewById(R.id.rl_other_history)
    }

    /** The learn history shows newest first (delete mode waits for it); delete mode removes an entry locally and on the
     *  server; a tap replays it. */
    @Test
    fun listsDeletesAndReplaysHistory() {
        val classids = playTwoVideos()
        val answer = CountDownLatch(1)
        // The interceptor blocks every OkGo request on its thread until the latch opens, so the
        // history screen starts with no answer yet. With a count of 1, the latch stays open for
        // all requests after countDown.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().okHttpClient.newBuilder()
            .addInterceptor { answer.await(); it.proceed(it.request()) }.build())
        val (activity, list) = history()
        val toggle = activity.findViewById<TextView>(R.id.tv_delete)
        // The toggle is pressed while the list is still empty and must stay on its normal text,
        // meaning delete mode was not entered.
        toggle.performClick()
        assertEquals("删除记录", toggle.text.toString())
        // Lets the held requests through.
        answer.countDown()
        // The second tab was played last, so newest first puts 动手实验 on top.
        waitFor("history") { names(list) == listOf("动手实验 第1集", "趣味科学 第1集") }
        assertEquals(Color.parseColor("#f07ace"), (activity.findViewById<View>(R.id.rl_top).background as ColorDrawable).color)
        toggle.performClick()
        assertEquals("完成", toggle.text.toString())
        // With the list present, delete mode is entered and every row shows its delete button.
        waitFor("delete buttons") { deleteButtons(list) == listOf(View.VISIBLE, View.VISIBLE) }
        // Deletes the newest entry, leaving the first tab's episode.
        list.getChildAt(0).findViewById<View>(R.id.iv_item_delete).performClick()
        waitForToast("删除成功")
        waitFor("one left") { names(list) == listOf("趣味科学 第1集") }
        toggle.performClick()
        assertEquals("删除记录", toggle.text.toString())
        waitFor("no delete buttons") { deleteButtons(list) == listOf(View.GONE) }
        // Tapping the remaining entry replays the first tab's video, whose classid was returned
        // first.
        list.getChildAt(0).findViewById<View>(R.id.iv_item_img).performClick()
        val play = nextStarted(activity)!!
        assertEquals(OtherPlayActivity::class.java.name, play.component!!.className)
        assertEquals(classids[0], play.getStringExtra("classid"))

        // A fresh screen loads from the server, so it shows that the deletion reached the server.
        val (_, again) = history()
        waitFor("server history") { names(again) == listOf("趣味科学 第1集") }
    }

    /** Deleting an entry the server no longer has reports the failure. */
    @Test
    fun deletingAGoneEntryFails() {
        playTwoVideos()
        // Both screens load the same two entries. The first deletes row 0 on the server while the
        // second still shows it, so the second delete targets an entry already gone.
        val screens = listOf(history(), history())
        for ((_, list) in screens) waitFor("history") { list.childCount == 2 }
        for ((i, screen) in screens.withIndex()) {
            screen.first.findViewById<View>(R.id.tv_delete).performClick()
            waitFor("delete buttons") { deleteButtons(screen.second) == listOf(View.VISIBLE, View.VISIBLE) }
            screen.second.getChildAt(0).findViewById<View>(R.id.iv_item_delete).performClick()
            // i = 0 expects the success toast and i = 1 the failure toast.
            waitForToast(listOf("删除成功", "删除失败")[i])
        }
    }
}
