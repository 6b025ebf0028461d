package com.qi.minshi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Every test runs the app under Robolectric against the stub server, fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun resetServer() {
        StubServer.reset()
    }

    /** Runs the main looper until the condition holds, while answers come back from the server. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The views under root (root included) showing exactly this text. */
    fun findText(root: View, text: String): View? {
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
