/*
 * Tests the account check that screens run through their shared base, hosted here by
 * ScienceActivity and OtherPlayActivity. With a stored phone, a screen asks user_info, stores the
 * vip type, key and account, and compares the answered token with the stored one. A mismatch shows
 * the re-login dialog and resets the account to guest values. The last test shows that later
 * requests are signed with whichever apikey is stored, so a wrong key fails until user_info stores
 * the guest key.
 */
package com.qi.wyt.mingshi.base

import android.app.Dialog
import android.widget.TextView
import app.util.AppUtils
import app.util.PreferenceUtils
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.mingshi.activity.LoginActivity
import com.qi.wyt.mingshi.activity.ScienceActivity
import com.qi.wyt.mingshi.activity.OtherPlayActivity
import android.content.Intent
import cn.jzvd.Jzvd
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.URL
import java.net.URLEncoder

class BaseActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The encoded guest id is what the reset stores as phone, and what a guest sends.
     */
    private val guest = AppUtils.base64Encode("005e2d377188e6460b00e809b7546913")
    private fun <T> pref(key: String, default: T): T = PreferenceUtils.getPreference(app, key, default)
    private fun store(vararg values: Pair<String, Any>) = values.forEach { PreferenceUtils.putPreference(app, it.first, it.second) }
    private fun query(text: String) = URLEncoder.encode(AppUtils.base64Encode(text), "UTF-8")
    private fun service(path: String) = URL("http://api.example/VideoWeb/service/$path").readText()

    /** Logs the phone in over HTTP as another device holding this token would. */
    private fun loginOver(phone: String, token: String) {
        service("request_lazymingshisms?para_serial=${query(phone)}")
        service("request_lazymingshiuser?service_type=user_login_app&phone=${query(phone)}&para_serial=$token" +
                "&code=${query(StubServer.smsCode(phone))}")
    }

    /** Account data is kept from user_info; a login elsewhere shows the dialog, resets the account, leads to login. */
    @Test
    fun loginOnAnotherDeviceAsksToLogInAgain() {
        loginOver("13800000002", "TOKEN1")
        StubServer.makeMember("13800000002", 4, "2030-01-01 00:00:00")
        store("phone" to AppUtils.base64Encode("13800000002"), "token" to "TOKEN1", "isLogin" to true)
        val screen = Robolectric.buildActivity(ScienceActivity::class.java).setup()
        waitFor("vip data") { pref("viptype", 0) == 4 }
        assertEquals("acct_13800000002", pref("apiaccount", ""))
        // Only the length is checked, because the stub generates the key.
        assertEquals(32, pref("apikey", "").length)
        // The stored token matches the answered one, so no dialog may appear.
        assertNull(ShadowDialog.getLatestDialog())

        // A second login with TOKEN2 makes the stored TOKEN1 stale, and the resume triggers the
        // check again.
        loginOver("13800000002", "TOKEN2")
        screen.pause().resume()
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("您的账号在另一台设备上登录，是否重新登录?", dialog.findViewById<TextView>(R.id.tv_tip).text.toString())
        // Each default passed to pref differs from the expected value, so the assertion only
        // passes if the reset really wrote every key.
        assertEquals(listOf<Any>("YOUR_API_KEY", "YOUR_API_ACCOUNT", guest, 0, false, ""), listOf(
                pref("apikey", ""), pref("apiaccount", ""), pref("phone", ""), pref("viptype", 9), pref("isLogin", true), pref("token", "x")))
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(LoginActivity::class.java.name, nextStarted(screen.get())!!.component!!.className)
    }

    /** An unknown phone gets the failure toast; without viptime viptype is stored 0; no token in the answer, no dialog. */
    @Test
    fun shortAnswerAndMembershipWithoutTime() {
        store("phone" to AppUtils.base64Encode("13900000000"))
        Robolectric.buildActivity(ScienceActivity::class.java).setup()
        // The unknown phone gets a short answer, which is reported by the failure toast.
        waitForToast("数据获取失败")

        service("request_lazymingshisms?para_serial=${query("13800000003")}")
        // A null end time makes the membership have no viptime, so the stored viptype 4 must fall
        // back to 0.
        StubServer.makeMember("13800000003", 4, null)
        store("phone" to AppUtils.base64Encode("13800000003"), "viptype" to 4, "token" to "TOKEN3")
        Robolectric.buildActivity(ScienceActivity::class.java).setup()
        waitFor("viptype reset") { pref("viptype", 9) == 0 }
        assertNull(ShadowDialog.getLatestDialog())
        // The answer carries no token, so the stored token is left unchanged and no dialog
        // appears.
        assertEquals("TOKEN3", pref("token", ""))
    }

    /** Requests are signed with the stored apikey: a wrong one gets no data, the one user_info stores does. */
    @Test
    fun storedApiKeySignsRequests() {
        val play = Intent(app, OtherPlayActivity::class.java).putExtra("classid", "1001")
        // The guest account paired with a wrong key makes the stub refuse the class request.
        store("phone" to guest, "apiaccount" to "YOUR_API_ACCOUNT", "apikey" to "WRONG_KEY")
        Robolectric.buildActivity(OtherPlayActivity::class.java, play).setup()
        waitForToast("数据获取失败")
        // ScienceActivity's user_info fetch stores the guest key, which the next line waits for.
        Robolectric.buildActivity(ScienceActivity::class.java).setup()
        waitFor("guest key") { pref("apikey", "") == "YOUR_API_KEY" }
        // The earlier toast is cleared, so assertNull sees only what the second player screen
        // shows.
        ShadowToast.reset()
        val player = Robolectric.buildActivity(OtherPlayActivity::class.java, play).setup()
        val video = player.get().findViewById<Jzvd>(R.id.mjz_play)
        waitFor("video") { video.jzDataSource?.currentUrl == "https://api.example/video/1001_sd.mp4" }
        assertNull(ShadowToast.getTextOfLatestToast())
        player.pause().get().onBackPressed()
    }
}
