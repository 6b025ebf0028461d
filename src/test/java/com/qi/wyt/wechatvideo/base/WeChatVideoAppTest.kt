/*
 * Checks the setup done by the manifest's WeChatVideoApp, which Robolectric creates before the
 * test runs. It then runs onCreate a second time over a stored first-run flag.
 */
package com.qi.wyt.wechatvideo.base

import com.lzy.okgo.OkGo
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.qi.minshi.AppTest
import com.qi.wyt.wechatvideo.util.CrashHandler
import com.qi.wyt.wechatvideo.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.Proxy

class WeChatVideoAppTest : AppTest() {
    /** The manifest's application sets itself up: first-run flag, crash handler, blacklist, HTTP client. */
    @Test
    fun startSetsUpTheApp() {
        val app = RuntimeEnvironment.getApplication() as WeChatVideoApp
        assertSame(app, WeChatVideoApp.getInstance())
        assertEquals(0, PrefsUtils.getInt("firstrun"))
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // The expected blacklist is the shipped raw file, trimmed and without blank lines, in file
        // order.
        val shipped = File("src/main/res/raw/blacklist.txt").readLines().map { it.trim() }.filter { it.isNotEmpty() }
        assertTrue(shipped.isNotEmpty())
        assertEquals(shipped, WeChatVideoApp.packageList)
        val client = OkGo.getInstance().okHttpClient
        assertEquals(Proxy.NO_PROXY, client.proxy())
        assertTrue(client.interceptors().any { it is HttpLoggingInterceptor })

        // A second onCreate must keep a stored firstrun of 1 rather than resetting it to 0.
        PrefsUtils.putInt("firstrun", 1)
        app.onCreate()
        assertEquals(1, PrefsUtils.getInt("firstrun"))
    }
}
