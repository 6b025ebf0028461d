/*
 * Tests VipActivity for a member and for a guest. The member case logs a phone in over HTTP, makes
 * it a type 4 member ending ten days ahead and stores the matching phone and token, so the screen
 * shows time left, the year card and working buttons, and logout resets the stored account. The
 * guest case enters from the launcher's mine tab on a fixed serial. It checks the pay URL and the
 * hidden logout, then binds a user to the serial through the device server and expects family care
 * to disappear after resume.
 */
package com.qi.wyt.mingshi.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.util.PreferenceUtils
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.wechatvideo.activity.WechatActivity
import com.qi.wyt.wechatvideo.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class VipActivityTest : AppTest() {
    /**
     * A getter is used because the application instance is created anew for each test.
     */
    private val app get() = org.robolectric.RuntimeEnvironment.getApplication()
    private fun service(path: String) = URL("http://api.example/VideoWeb/service/$path").readText()
    private fun query(text: String) = URLEncoder.encode(AppUtils.base64Encode(text), "UTF-8")

    /** A member sees the time left and the year card, each button leads on, and logout resets the account. */
    @Test
    fun memberSeesMembershipAndLogsOut() {
        // An SMS request followed by a login with its code records TOKEN4 for the phone. The same
        // token is stored below, so the screen treats this device as the current login.
        service("request_lazymingshisms?para_serial=${query("13800000004")}")
        service("request_lazymingshiuser?service_type=user_login_app&phone=${query("13800000004")}" +
                "&para_serial=TOKEN4&code=${query(StubServer.smsCode("13800000004"))}")
        // The extra 30 minutes keep the display at exactly ten days and zero hours, whatever
        // seconds pass while the test runs.
        StubServer.makeMember("13800000004", 4, LocalDateTime.now().plusDays(10).plusMinutes(30)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        PreferenceUtils.putPreference(app, "phone", AppUtils.base64Encode("13800000004"))
        PreferenceUtils.putPreference(app, "token", "TOKEN4")
        PreferenceUtils.putPreference(app, "isLogin", true)
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        val days = vip.findViewById<TextView>(R.id.tv_vipday)
        waitFor("membership") { days.text.toString() == "会员剩余10天0小时" }
        // Membership type 4 shows the year card background.
        assertEquals(R.drawable.img_vip_year, shadowOf(vip.findViewById<View>(R.id.iv_vip).background).createdFromResId)
        assertEquals(4, PreferenceUtils.getPreference<Int>(app, "viptype", 0))
        for ((button, screen) in listOf(R.id.iv_getvip to WebPayActivity::class.java,
                R.id.iv_dsb to WebDeciveActivity::class.java, R.id.iv_jzgk to WechatActivity::class.java)) {
            vip.findViewById<View>(button).performClick()
            assertEquals(screen.name, nextStarted(vip)!!.component!!.className)
        }

        vip.findViewById<View>(R.id.tv_exit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定要退出登录吗？", dialog.findViewById<TextView>(R.id.tv_tip).text.toString())
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(vip.isFinishing)
        // Logout restores the guest key, the encoded guest id, viptype 0, isLogin false and an
        // empty token. Every default passed to getPreference differs from its expected value, so
        // an absent key cannot pass.
        assertEquals(listOf<Any>("YOUR_API_KEY", AppUtils.base64Encode("0066af18acac04fc12a9dd79d283c1f4"), 0, false, ""),
                listOf("apikey" to "", "phone" to "", "viptype" to 9, "isLogin" to true, "token" to "x")
                        .map { PreferenceUtils.getPreference(app, it.first, it.second) })
    }

    /** On a fresh install, the launcher's 会员中心 asks the guest to exchange a code, its buttons lead on, no logout;
     *  a bound WeChat user hides family care. */
    @Test
    fun guestFromLauncherAndBoundWeChatUser() {
        // The serial fixes the device identity that the binder query and the bind request below
        // both use.
        ShadowBuild.setSerial("VIPSN5")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The second navigation entry opens the mine tab, whose first function entry is 会员中心.
        main.findViewById<RecyclerView>(R.id.rv_navigation).getChildAt(1).performClick()
        val entries = main.findViewById<RecyclerView>(R.id.rv_fun)
        waitFor("mine tab") { findText(entries, "会员中心") != null }
        entries.getChildAt(0).findViewById<View>(R.id.iv_item).performClick()
        val screen = Robolectric.buildActivity(VipActivity::class.java, nextStarted(main)).setup()
        val vip = screen.get()
        waitFor("guest") { vip.findViewById<TextView>(R.id.tv_vipday).text.toString() == "还不是会员哦，请兑换VIP" }
        for ((button, started) in listOf(R.id.iv_getvip to WebPayActivity::class.java,
                R.id.iv_dsb to WebDeciveActivity::class.java, R.id.iv_jzgk to WechatActivity::class.java)) {
            vip.findViewById<View>(button).performClick()
            assertEquals(started.name, nextStarted(vip)!!.component!!.className)
        }
        // The pay page is opened once more so its URL can be checked: a guest sends the encoded
        // guest id as phone.
        vip.findViewById<View>(R.id.iv_getvip).performClick()
        val pay = Robolectric.buildActivity(WebPayActivity::class.java, nextStarted(vip)).setup().get()
        assertEquals("https://app-server.example/manager/learning/app_pay.html?phone=" +
                AppUtils.base64Encode("0066af18acac04fc12a9dd79d283c1f4") + "&kehu=lazy",
                shadowOf(pay.findViewById<WebView>(R.id.mwebview)).lastLoadedUrl)
        // An empty binder list leaves family care visible, and a guest gets no logout button.
        waitFor("binders") { PrefsUtils.getString("WeChatBinderUser") == "[]" }
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.iv_jzgk).visibility)
        assertEquals(View.GONE, vip.findViewById<View>(R.id.tv_exit).visibility)

        // The getQrUrl answer is itself a URL, and fetching it binds a user to serial VIPSN5 on
        // the stub. The resume makes the screen query the binders again.
        val bind = URL("http://www.device-server.example/WeChatCatWeb/service/request_wechatvideocall" +
                "?service_type=getQrUrl&sn=VIPSN5").readText()
        URL(bind).readText()
        screen.pause().resume()
        waitFor("family care hidden") { vip.findViewById<View>(R.id.iv_jzgk).visibility == View.GONE }
    }
}
