/*
 * Feeds three exceptions to the default uncaught-exception handler. After each it checks the crash
 * count, the restart alarm, the stopped services and the toast.
 */
package com.qi.wyt.wechatvideo.util

import android.app.AlarmManager
import com.qi.minshi.AppTest
import com.qi.wyt.mingshi.service.UpdateService
import com.qi.wyt.wechatvideo.activity.WechatActivity
import com.qi.wyt.wechatvideo.service.GuardService
import com.qi.wyt.wechatvideo.service.QrService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CrashHandlerTest : AppTest() {
    /** Crashes 1 and 2 restart WechatActivity a second later, crash 3 closes; each stops the services. */
    @Test
    fun crashesRestartTwiceThenClose() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val services = listOf(GuardService::class.java, UpdateService::class.java, QrService::class.java).map { it.name }
        for (crash in 1..3) {
            val before = System.currentTimeMillis()
            handler.uncaughtException(Thread.currentThread(), RuntimeException("crash $crash"))
            // getExpTime counts the crashes so far: 1, 2, then 3.
            assertEquals(crash, PrefsUtils.getExpTime())
            val alarm = alarms.nextScheduledAlarm
            if (crash < 3) {
                assertEquals(WechatActivity::class.java.name, shadowOf(alarm!!.operation).savedIntent.component!!.className)
                // The restart alarm fires no sooner than 1000 ms after the crash.
                assertTrue(alarm.triggerAtMs >= before + 1000)
            } else {
                // On crash 3 no alarm is scheduled at all.
                assertNull(alarm)
            }
            // Each crash stops all three services in this order: GuardService, UpdateService,
            // QrService.
            assertEquals(services, List(3) { shadowOf(app).nextStoppedService.component!!.className })
            // Toast texts are matched exactly, including the trailing full stop.
            val toast = if (crash < 3) "即将重启." else "很抱歉,程序出现异常,即将关闭."
            waitForToast(toast)
        }
    }
}
