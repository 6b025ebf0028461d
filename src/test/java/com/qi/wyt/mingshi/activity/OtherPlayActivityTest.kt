/*
 * Checks the science video player screen using the intent OtherActivity really starts when a guest
 * taps the free video, so classid and extras come from the real flow. After each test all Jzvd
 * players are released and ActivityStack is cleared, because both are static and would carry into
 * the next test. The tests cover the streams handed to the player, back over stacked play screens,
 * and refused requests shown by toast.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.ActivityStack
import app.util.PreferenceUtils
import cn.jzvd.Jzvd
import com.lzy.okgo.OkGo
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.mingshi.vedioplayer.JZMediaExo
import com.qi.wyt.mingshi.vedioplayer.MyJZvdStd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OtherPlayActivityTest : AppTest() {
    @After
    fun releasePlayers() {
        Jzvd.releaseAllVideos()
        ActivityStack.clear()
    }

    /** The intent OtherActivity starts for a guest tapping the free first science video. */
    private fun freeVideo(): Intent {
        val other = Robolectric.buildActivity(OtherActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OtherActivity::class.java).putExtra("type", "gl_kexue_1")
                .putExtra("text", "科学之物体").putExtra("titleColor", "#f6ff00").putExtra("topColor", "#f07ace")
        ).setup().get()
        val videos = other.findViewById<RecyclerView>(R.id.rl_videolist)
        waitFor("videos") { videos.childCount > 0 }
        videos.getChildAt(0).findViewById<View>(R.id.iv_item_img).performClick()
        // Waits for the screen's requests to finish and then drains the main looper, so the start
        // of the play screen has been recorded.
        waitFor { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        return nextStarted(other)!!
    }

    private fun play(intent: Intent) = Robolectric.buildActivity(OtherPlayActivity::class.java, intent).setup().get()

    /** The signed request gives both streams to the Exo player, which starts; back finishes every stacked play screen. */
    @Test
    fun playsTheVideoAndBackClosesTheStack() {
        val intent = freeVideo()
        val first = play(intent)
        val player = first.findViewById<MyJZvdStd>(R.id.mjz_play)
        // STATE_PREPARING shows the data source was set and preparing began, which is as far as
        // this test checks.
        waitFor("player") { player.state == Jzvd.STATE_PREPARING }
        val base = "https://api.example/video/" + intent.getStringExtra("classid")
        // The standard stream comes first and high definition second, both built from the same
        // classid.
        assertEquals(listOf("标准" to base + "_sd.mp4", "高清" to base + "_hd.mp4"), player.jzDataSource.urlsMap.toList())
        assertEquals("趣味科学 第1集", player.jzDataSource.title)
        assertTrue(player.mediaInterface is JZMediaExo)
        // CURRENT_JZVD is a static, which is why releasePlayers resets it after each test.
        assertEquals(player, Jzvd.CURRENT_JZVD)

        val second = play(intent)
        // Back on the second of two stacked play screens must finish both.
        second.onBackPressed()
        assertTrue(first.isFinishing && second.isFinishing)
    }

    /** An unknown video or a wrong stored key is refused by the server and shows the failure message. */
    @Test
    fun refusedRequestsShowTheFailure() {
        val intent = freeVideo()
        // The stub server knows no video with classid 1, so it refuses the request.
        val unknown = play(Intent(intent).putExtra("classid", "1"))
        waitForToast("数据获取失败")
        // Clears the earlier toast, which has the same text and would otherwise satisfy the next
        // wait at once.
        ShadowToast.reset()
        // Stores a wrong apikey preference, so the next request is signed with it and refused.
        PreferenceUtils.putPreference(unknown, "apikey", "WRONG_KEY")
        val player = play(intent).findViewById<MyJZvdStd>(R.id.mjz_play)
        waitForToast("数据获取失败")
        // A refused request leaves the player without a data source.
        assertEquals(null, player.jzDataSource)
    }
}
