/*
 * Drives SelectBookActivity on a wide screen, where grade, subject and version are chosen in a
 * right-hand drawer. drawer opens a tab and reads the drawer's rows, pick taps a row by name, and
 * settle draws the window and advances the main looper so drawer animations and posted work have
 * run. start writes viptype before building the activity, because the grade choices depend on it.
 * The tests cover the chained loading of grade, subject, version and books; paging, including a
 * dropped and a refused load-more; membership-limited grades; stage-dependent subjects; and error
 * reporting.
 */
package com.qi.wyt.mingshi.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiUrls
import app.util.AppUtils
import app.util.PreferenceUtils
import com.lzy.okgo.OkGo
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * The wide, landscape qualifier picks the layout that holds the drawer and the three tabs the
 * helpers look up.
 */
@Config(qualifiers = "w1280dp-h800dp")
class SelectBookActivityTest : AppTest() {
    private fun names(activity: Activity, list: Int) = activity.findViewById<RecyclerView>(list).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_item_text).text.toString() }
    }

    private fun tabs(activity: Activity) =
        listOf(R.id.tv_grade, R.id.tv_subject, R.id.tv_chubanshe).map { activity.findViewById<TextView>(it).text.toString() }

    /**
     * Drawing forces layout of the drawer and of the recycler rows. Thirty rounds of 20 ms advance
     * 600 ms of main-looper time, so the slide and row binding are done before rows are read.
     */
    private fun settle(activity: Activity) {
        val canvas = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        repeat(30) { activity.window.decorView.draw(canvas); shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(20)) }
    }

    private fun drawer(activity: Activity, tab: Int): List<String> {
        activity.findViewById<View>(tab).performClick()
        settle(activity)
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawerlayout).isDrawerOpen(Gravity.RIGHT))
        return names(activity, R.id.rl_list)
    }

    private fun pick(activity: Activity, tab: Int, name: String) {
        // If the name is absent, indexOf gives -1, getChildAt returns null and the click throws,
        // so a missing choice fails right here.
        val index = drawer(activity, tab).indexOf(name)
        activity.findViewById<RecyclerView>(R.id.rl_list).getChildAt(index).performClick()
        settle(activity)
    }

    /**
     * Each value is URL-encoded and each key is used as given.
     */
    private fun get(url: String, vararg query: Pair<String, String>) =
        URL(url + "?" + query.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }).readText()

    private fun start(vipType: Int = 0): Activity {
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "viptype", vipType)
        return Robolectric.buildActivity(SelectBookActivity::class.java).setup().get()
    }

    /**
     * After the footer is triggered, the test waits until OkGo has no running calls. It then idles
     * three seconds so the response, and any retry posted on the main looper, are handled.
     */
    private fun loadMore(activity: Activity) {
        activity.findViewById<SmartRefreshLayout>(R.id.sr_refresh).autoLoadMore()
        settle(activity)
        waitFor { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
    }

    /** Job 7: a guest gets grade, subject, the first version with videos and books in chain; a version pick reloads; a
     *  grade pick drops a pending load-more; load-more appends, a refused one is asked again; a book opens. */
    @Test
    fun chainedChoicesPagingAndBook() {
        val activity = start() as SelectBookActivity
        val firstPage = listOf("语文一年级上册", "语文一年级下册", "识字一年级", "拼音一年级", "阅读一年级")
        waitFor { names(activity, R.id.rl_booklist_add) == firstPage }
        assertEquals(listOf("全部", "语文", "人教版"), tabs(activity))
        // Fourteen is the full grade list a guest is offered.
        assertEquals(14, drawer(activity, R.id.tv_grade).size)
        assertEquals("选择年级", activity.findViewById<TextView>(R.id.tv_select_title).text.toString())
        assertEquals(listOf("人教版", "北师大版"), drawer(activity, R.id.tv_chubanshe))
        assertEquals("选择出版社", activity.findViewById<TextView>(R.id.tv_select_title).text.toString())
        pick(activity, R.id.tv_chubanshe, "人教版")
        waitFor { names(activity, R.id.rl_booklist_add) == firstPage }

        val grade = drawer(activity, R.id.tv_grade).indexOf("一年级")
        // This starts a load-more that is still in flight when the grade pick below reloads. The
        // loop then records every list state until the first page is back, and the assertion
        // requires that no other names were ever shown.
        activity.page++
        activity.loadBooks()
        activity.findViewById<RecyclerView>(R.id.rl_list).getChildAt(grade).performClick()
        val shown = mutableSetOf<String>()
        val end = System.currentTimeMillis() + 10_000
        // Running one main-looper task at a time exposes each intermediate list. The ten-second
        // deadline bounds the loop if the first page never returns.
        while (activity.books.map { it.name } != firstPage && System.currentTimeMillis() < end) {
            shadowOf(activity.mainLooper).runOneTask()
            shown += activity.books.map { it.name }
            Thread.sleep(5)
        }
        assertEquals(firstPage.toSet(), shown)
        settle(activity)

        val app = RuntimeEnvironment.getApplication()
        val account = PreferenceUtils.getPreference(app, "apiaccount", "")
        // The "refused" account makes the stub reject this load-more. Once the real account is
        // restored, the next load must append exactly the two remaining books.
        PreferenceUtils.putPreference(app, "apiaccount", "refused")
        loadMore(activity)
        PreferenceUtils.putPreference(app, "apiaccount", account)
        loadMore(activity)
        waitFor { names(activity, R.id.rl_booklist_add) == firstPage + listOf("写字一年级", "古诗一年级") }
        // Child 6 is the seventh book, which the stub serves as id 107.
        activity.findViewById<RecyclerView>(R.id.rl_booklist_add).getChildAt(6).findViewById<View>(R.id.iv_item_img).performClick()
        val play = nextStarted(activity)!!
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals(listOf(107, "古诗一年级", "https://api.example/img/book_107_shu.png"),
            listOf(play.getIntExtra("bookid", 0), play.getStringExtra("bookname"), play.getStringExtra("bookimg")))
    }

    /** Members of types 1 to 7 choose among the six primary grades, others among all. */
    @Test
    fun gradesFollowMembership() {
        // viptype 7 is the top of the 1 to 7 range that limits grades to primary, and 8 is the
        // first value outside it.
        val primary = start(7)
        waitFor { tabs(primary)[1] == "语文" }
        assertEquals("一年级", tabs(primary)[0])
        assertEquals(listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级"), drawer(primary, R.id.tv_grade))
        val all = start(8)
        waitFor { tabs(all)[1] == "语文" }
        assertEquals("全部", tabs(all)[0])
        assertEquals(14, drawer(all, R.id.tv_grade).size)
    }

    /** A grade pick reloads the subjects and versions of its stage (七年级 and 五四制 middle school, 全部 and 高一 high
     *  school), then the books. */
    @Test
    fun gradePickReloadsSubjectsOfItsStage() {
        val activity = start()
        waitFor { tabs(activity)[2] == "人教版" }
        for ((grade, subjects) in listOf("七年级" to listOf("语文", "数学", "物理"), "高一" to listOf("数学", "化学"),
                "五四制" to listOf("语文", "数学", "物理"), "全部" to listOf("数学", "化学"))) {
            pick(activity, R.id.tv_grade, grade)
            // Every poll reopens both drawers, so the wait only passes once the tabs and both
            // drawer lists all match the new stage.
            waitFor { tabs(activity) == listOf(grade, subjects[0], "人教版") && drawer(activity, R.id.tv_subject) == subjects &&
                    drawer(activity, R.id.tv_chubanshe) == listOf("人教版", "苏教版") }
        }
        pick(activity, R.id.tv_grade, "七年级")
        waitFor { tabs(activity)[1] == "语文" }
        pick(activity, R.id.tv_subject, "数学")
        waitFor { tabs(activity) == listOf("七年级", "数学", "人教版") && names(activity, R.id.rl_booklist_add) == listOf("数学七年级上册") }
    }

    /** A refused subject list at start is reported; a refused book list later shows the error state. */
    @Test
    fun refusedRequestsAreReported() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceUtils.putPreference(app, "apikey", "stale")
        start()
        waitForToast("数据获取失败!")
        // After reporting the refusal, the activity replaces the stale key with the guest key.
        waitFor { PreferenceUtils.getPreference(app, "apikey", "") == "YOUR_API_KEY" }

        // The second phone is logged in over HTTP the way the app does it. The key and account
        // from its vip answer are then stored, so the next activity starts as that user.
        val user = AppUtils.base64Encode("13800000002")
        get(ApiUrls.smsUrl, "para_serial" to user)
        get(ApiUrls.userInfoUrl, "service_type" to "user_login_app", "phone" to user, "para_serial" to "T1",
            "code" to AppUtils.base64Encode(StubServer.smsCode("13800000002")))
        val vip = JSONObject(get(ApiUrls.userInfoUrl, "service_type" to "user_info", "phone" to user)).getJSONArray("vip").getJSONObject(0)
        for ((key, value) in listOf("phone" to user, "isLogin" to true, "token" to "T1",
                "apikey" to vip.getString("apikey"), "apiaccount" to vip.getString("apiaccount"))) {
            PreferenceUtils.putPreference(app, key, value)
        }
        val activity = start()
        waitFor { names(activity, R.id.rl_booklist_add).size == 5 }
        // After the stub is reset, the version pick's book request fails, and the error view must
        // show its failure text.
        StubServer.reset()
        pick(activity, R.id.tv_chubanshe, "人教版")
        waitFor { findText(activity.findViewById(R.id.el_state), "加载失败")?.isShown == true }
    }
}
