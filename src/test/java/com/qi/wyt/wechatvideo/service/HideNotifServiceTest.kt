package com.qi.wyt.wechatvideo.service

import android.content.Intent
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HideNotifServiceTest {
    /** Binding gives a binder that hands out the running service. */
    @Test
    fun binderGivesTheService() {
        val service = Robolectric.buildService(HideNotifService::class.java).create().get()
        val binder = service.onBind(Intent()) as HideNotifService.HideNotifBinder
        assertSame(service, binder.service)
    }
}
