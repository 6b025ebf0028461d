/*
 * Checks that WebDeciveActivity loads the devices page, and that back first steps through the web
 * view's history and only finishes the activity once no history is left.
 */
package com.qi.wyt.mingshi.activity

import android.webkit.WebView
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebDeciveActivityTest : AppTest() {
    /** The devices page loads; back walks the web history before finishing. */
    @Test
    fun devicesPageLoadsAndBackWalksHistory() {
        val page = Robolectric.buildActivity(WebDeciveActivity::class.java).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.mwebview))
        assertEquals("https://app-server.example/manager/learning/moreDevice.html", web.lastLoadedUrl)
        // Two history entries make canGoBack true for the first back press only.
        web.pushEntryToHistory(web.lastLoadedUrl)
        web.pushEntryToHistory("https://app-server.example/manager/learning/device2.html")
        page.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
