/*
 * Exercises PlayActivity under Robolectric against the stub server. start builds the activity with
 * one book's id, name and cover as extras, lessons waits until that book's five lesson rows are
 * bound, and history reads a user's learn or collection array straight from the server so
 * assertions can check what the activity posted. The second test relies on its stage order: guest,
 * then logged-in non-member, then member. Each stage changes stored preferences that the activity
 * only picks up after a pause and resume, so the stages cannot be reordered or merged.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiUrls
import app.util.AppUtils
import app.util.PreferenceUtils
import cn.jzvd.Jzvd
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.mingshi.vedioplayer.JZMediaExo
import com.qi.wyt.mingshi.vedioplayer.MyJZvdStd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.URL

class PlayActivityTest : AppTest() {
    private val video = "https://api.example/video/"

    /**
     * setup() runs create, start and resume, so the lesson request is already issued when this
     * returns. The extras must name the book the stub serves, or the lesson, teacher and history
     * assertions all fail.
     */
    private fun start() = Robolectric.buildActivity(PlayActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayActivity::class.java).putExtra("bookid", 101)
            .putExtra("bookname", "语文一年级上册").putExtra("bookimg", "https://api.example/img/book_101_shu.png")).setup()

    /**
     * Five is the number of lessons the stub holds for book 101, so a different catalogue makes
     * this wait time out.
     */
    private fun lessons(activity: PlayActivity) = activity.findViewById<RecyclerView>(R.id.rl_classlist).also {
        waitFor { it.childCount == 5 }
    }

    private fun teacher(activity: PlayActivity) = activity.findViewById<TextView>(R.id.tv_info_content).text.toString()

    /**
     * The phone is base64-encoded before it goes in the query, as the app sends it. list selects
     * the JSON array, either "learn" or "collection".
     */
    private fun history(phone: String, list: String) = JSONObject(URL(ApiUrls.learnCollectionUrl +
            "?service_type=getuser_history&phone=" + AppUtils.base64Encode(phone)).readText()).getJSONArray(list)

    /**
     * The match runs on the serialized text, so it only finds bookid stored as the string "101",
     * not as a number.
     */
    private fun collected(phone: String) = history(phone, "collection").toString().contains("\"bookid\":\"101\"")

    /** Job 8: the lessons are listed, the first is set up on ExoPlayer and started, its teacher shown; the tabs switch. */
    @Test
    fun firstLessonPlaysWithItsTeacher() {
        val activity = start().get()
        val list = lessons(activity)
        val player = activity.findViewById<MyJZvdStd>(R.id.jz_play)
        // The data source is set asynchronously once the lesson answer arrives, so reading it
        // before this wait finds nothing.
        waitFor { player.jzDataSource != null }
        assertEquals("语文一年级上册 第1课", list.getChildAt(0).findViewById<TextView>(R.id.tv_item_text).text.toString())
        // The list order also checks that the standard-definition URL was added before the
        // high-definition one.
        assertEquals(listOf(video + "1001_sd.mp4", video + "1001_hd.mp4"), player.jzDataSource.urlsMap.values.toList())
        assertEquals(JZMediaExo::class.java, player.mediaInterfaceClass)
        // STATE_PREPARING shows that playback was actually started, not merely that the player was
        // set up.
        assertEquals(Jzvd.STATE_PREPARING, player.state)
        assertEquals("主讲教师:  王丽\n教师简介:  小学语文教学二十年", teacher(activity))

        val info = activity.findViewById<TextView>(R.id.tv_info)
        val classList = activity.findViewById<TextView>(R.id.tv_classlist)
        // The two tabs are exclusive: selecting one must deselect the other.
        info.performClick()
        assertTrue(info.isSelected && !classList.isSelected)
        classList.performClick()
        assertTrue(!info.isSelected && classList.isSelected)
    }

    /** Later lessons and collecting ask a guest to log in, then a non-member to pay; a member plays them and toggles the collection. */
    @Test
    fun laterLessonsAndCollectingNeedLoginThenMembership() {
        val controller = start()
        val activity = controller.get()
        val list = lessons(activity)
        // Row 2 is the third lesson, which is gated unlike the first. Holding both taps as lambdas
        // lets each stage repeat the same two actions.
        val taps = listOf({ list.getChildAt(2).performClick() }, { activity.findViewById<View>(R.id.ll_collection).performClick() })
        for (tap in taps) {
            tap()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals("请先登录", dialog.findViewById<TextView>(R.id.tv_tip).text.toString())
            dialog.findViewById<View>(R.id.tv_sure).performClick()
            assertEquals(LoginActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        }
        // The pause and resume give the activity a chance to fetch the new account. The wait below
        // confirms that the account was stored before any tap is made.
        logIn("13800000001")
        controller.pause().resume()
        waitFor { PreferenceUtils.getPreference(activity, "apiaccount", "") == "acct_13800000001" }
        for (tap in taps) {
            tap()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // For a logged-in non-member the dialog offers the membership button, which leads to
            // the pay page instead of login.
            dialog.findViewById<View>(R.id.tv_getvip).performClick()
            assertEquals(WebPayActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        }
        // The blocked collect tap must not have reached the server.
        assertFalse(collected("13800000001"))

        StubServer.makeMember("13800000001", 1, "2099-12-31 23:59:59")
        // Two pause/resume cycles are needed: the first lets viptype be fetched and stored, and
        // the second lets the screen act on the stored value before the tap.
        controller.pause().resume()
        waitFor { PreferenceUtils.getPreference(activity, "viptype", 0) == 1 }
        controller.pause().resume()
        taps[0]()
        val player = activity.findViewById<MyJZvdStd>(R.id.jz_play)
        // "标准" keys the standard-definition URL. Seeing lesson 1003's file there shows that the
        // tap switched lessons.
        waitFor { player.jzDataSource.urlsMap["标准"] == video + "1003_sd.mp4" }
        assertEquals("主讲教师:  陈静\n教师简介:  英语启蒙教学专家", teacher(activity))
        waitFor("learn entry") { history("13800000001", "learn").length() == 1 }
        val learned = history("13800000001", "learn").getJSONObject(0)
        // The entry echoes the intent extras and the tapped row: classid 2 is the zero-based index
        // of the third lesson, and totalclass 5 is the list size.
        assertEquals(listOf("101", "语文一年级上册", "https://api.example/img/book_101_shu.png", 2, "语文一年级上册 第3课",
                "https://api.example/img/video_1003.png", 5, "0.4"), listOf("bookid", "bookname", "bookimg", "classid",
                "classname", "classimg", "totalclass", "position").map { learned.get(it) })
        val label = activity.findViewById<TextView>(R.id.tv_collection)
        taps[1]()
        // The label flips at once on tap, before the server confirms, so the stored collection is
        // awaited separately below.
        assertEquals("已添加", label.text.toString())
        waitFor { collected("13800000001") }
        // A fresh activity must read the collection back from the server and show the added label,
        // which proves it persisted.
        val again = start().get()
        waitFor { again.findViewById<TextView>(R.id.tv_collection).text.toString() == "已添加" }
        // taps[1] still clicks the first activity's view, so this second tap removes the
        // collection.
        taps[1]()
        assertEquals("添加课本", label.text.toString())
        waitFor { !collected("13800000001") }
    }

    /** A list the server refuses (stale api key) is reported. */
    @Test
    fun refusedLessonListIsReported() {
        // The stale apikey makes the stub refuse the lesson request, and the activity reports it
        // with a toast.
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "apikey", "stale")
        start()
        waitForToast("数据获取失败")
    }
}
