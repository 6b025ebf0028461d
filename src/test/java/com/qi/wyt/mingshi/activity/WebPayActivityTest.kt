/*
 * Checks that WebPayActivity loads the pay page with the stored phone and the fixed kehu channel
 * in its query, and that back steps through web history before finishing.
 */
package com.qi.wyt.mingshi.activity

import android.webkit.WebView
import app.util.PreferenceUtils
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebPayActivityTest : AppTest() {
    /** The pay page loads with phone and channel; back walks the web history before finishing. */
    @Test
    fun payPageLoadsAndBackWalksHistory() {
        // The stored phone value is copied into the URL as-is, with no further encoding.
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "phone", "MTM4MDAwMDAwMDE=")
        val pay = Robolectric.buildActivity(WebPayActivity::class.java).setup().get()
        val web = shadowOf(pay.findViewById<WebView>(R.id.mwebview))
        assertEquals("https://app-server.example/manager/learning/app_pay.html?phone=MTM4MDAwMDAwMDE=&kehu=lazy", web.lastLoadedUrl)
        // With two entries, the first back press calls goBack once and keeps the activity, and the
        // second finishes it.
        web.pushEntryToHistory(web.lastLoadedUrl)
        web.pushEntryToHistory("https://app-server.example/manager/learning/pay_step2.html")
        pay.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(pay.isFinishing)
        pay.onBackPressed()
        assertTrue(pay.isFinishing)
    }
}
