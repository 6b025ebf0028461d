/*
 * Shared base for the app's Robolectric tests. The stub server starts once per test class and is
 * reset before every test, so no test sees data left by another. waitFor drives the main looper in
 * a polling loop, because server answers arrive on background threads and are posted back to it.
 * The helpers built on waitFor wait for toasts and log in through the real login screen. findText
 * and nextStarted inspect view trees and the intents an activity asked to start, which Robolectric
 * records instead of launching.
 */
package com.qi.minshi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.qi.wyt.mingshi.activity.LoginActivity
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Every test runs the app under Robolectric against the stub server, fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun resetServer() {
        // JUnit also runs this inherited @Before in every subclass, before that subclass's own
        // setup.
        StubServer.reset()
    }

    /** Runs the main looper until the condition holds, while answers come back from the server. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // The deadline is ten seconds of wall time. Each pass idles first, so a condition already
        // met returns after a single idle.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The pause leaves time for background network threads to answer and post back.
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Only the most recent toast is compared. A toast with the same text left from an earlier step
     * therefore satisfies this at once, and ShadowToast.reset clears it.
     */
    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Each call removes the intent it returns from Robolectric's queue. Repeated calls therefore
     * give the following starts in order, and null once none are left.
     */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Logs the phone in through LoginActivity with the code the stub server sent it; gives the finished screen. */
    fun logIn(phone: String): Activity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        // Asks the stub server to send a code. The next line waits until the server has recorded
        // one for this phone.
        login.findViewById<View>(R.id.tv_getcode).performClick()
        waitFor("sms code") { StubServer.smsCode(phone) != null }
        login.findViewById<EditText>(R.id.et_code).setText(StubServer.smsCode(phone))
        login.findViewById<View>(R.id.btn_login).performClick()
        // The login screen finishing is the only sign of success used here. The caller reads the
        // screen it started through nextStarted.
        waitFor("login") { login.isFinishing }
        return login
    }

    /** The views under root (root included) showing exactly this text. */
    fun findText(root: View, text: String): View? {
        // Returns the first match in depth-first child order. Unlike printTexts, this also
        // searches views that are not visible.
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StubServer.start()
        }
    }
}
