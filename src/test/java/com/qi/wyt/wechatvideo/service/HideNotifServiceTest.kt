/*
 * Creates HideNotifService under Robolectric and calls onBind directly with an empty Intent,
 * casting the result to HideNotifBinder.
 */
package com.qi.wyt.wechatvideo.service

import android.content.Intent
import com.qi.minshi.AppTest
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric

class HideNotifServiceTest : AppTest() {
    /** Binding gives a binder that hands out the running service. */
    @Test
    fun binderGivesTheService() {
        val service = Robolectric.buildService(HideNotifService::class.java).create().get()
        val binder = service.onBind(Intent()) as HideNotifService.HideNotifBinder
        // assertSame checks identity, not equality.
        assertSame(service, binder.service)
    }
}
