/*
 * Drives LoginActivity by hand through the empty-field checks, requesting an SMS code, the
 * countdown on the code button, a wrong code and then the right one. Virtual looper time (idleFor)
 * steps the countdown without real waiting. After login, the test checks the stored login flag and
 * token against the user record the stub server holds.
 */
package com.qi.wyt.mingshi.activity

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.util.PreferenceUtils
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URL
import java.time.Duration

class LoginActivityTest : AppTest() {
    /** Code requested and counted down, wrong code refused, right code logs in and opens VipActivity. */
    @Test
    fun smsCodeLogsIn() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val getCode = activity.findViewById<TextView>(R.id.tv_getcode)
        val code = activity.findViewById<EditText>(R.id.et_code)
        val login = activity.findViewById<TextView>(R.id.btn_login)
        getCode.performClick()
        // With an empty phone the code request is refused by a toast. With an empty code, the
        // login is refused too.
        waitForToast("手机号不能为空!")
        login.performClick()
        waitForToast("验证码不能为空!")

        activity.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        getCode.performClick()
        waitFor("sms code") { StubServer.smsCode("13800000001") != null }
        // Once the code has been issued, the button shows the full 60 seconds and is disabled.
        assertEquals("60秒", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        // idleFor advances the main looper's clock by one second, which should run exactly one
        // countdown tick, 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59秒", getCode.text.toString())

        val sms = StubServer.smsCode("13800000001")
        // Chooses a code that is sure to differ from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        code.setText(if (sms == "000000") "111111" else "000000")
        login.performClick()
        waitForToast("登录失败,请重新登录!")
        // A failed login keeps the screen open.
        assertFalse(activity.isFinishing)

        code.setText(sms)
        login.performClick()
        waitFor("login") { activity.isFinishing }
        assertEquals(VipActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertTrue(PreferenceUtils.getPreference(activity, "isLogin", false))
        val token = PreferenceUtils.getPreference(activity, "token", "")
        // Reads the stub server's user record directly, to compare its token with the one the app
        // stored.
        val info = URL("http://api.example/VideoWeb/service/request_lazymingshiuser?service_type=user_info&phone=" +
                "MTM4MDAwMDAwMDE%3D").readText()
        // The token must be 32 characters long and appear verbatim in the server's record.
        assertTrue(token.length == 32 && info.contains("\"token\":\"$token\""))

        // Sixty more seconds carry the clock past the end of the countdown, so the button is reset
        // and enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", getCode.text.toString())
        assertTrue(getCode.isEnabled)
    }

    /** The devices link opens WebDeciveActivity and back finishes. */
    @Test
    fun linksLeadOnAndBack() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.tv_decive).performClick()
        assertEquals(WebDeciveActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        activity.findViewById<TextView>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
