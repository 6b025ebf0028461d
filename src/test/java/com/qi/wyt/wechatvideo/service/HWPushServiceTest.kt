/*
 * Tests HWPushService by calling its push hooks directly with RemoteMessage JSON. Global
 * broadcasts are read through Robolectric, and local ones through a registered receiver. App
 * states go through the stub DeviceApplicationManager, whose disallowed list is static and shared.
 * Reports go through ReportClient and are read back from StubServer.
 */
package com.qi.wyt.wechatvideo.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.huawei.android.app.admin.DeviceApplicationManager
import com.huawei.hms.push.RemoteMessage
import com.qi.minshi.AppTest
import com.qi.wyt.wechatvideo.bean.AppInfo
import com.qi.wyt.wechatvideo.bean.TXDataPoint
import com.qi.wyt.wechatvideo.util.PrefsUtils
import com.qi.wyt.wechatvideo.util.ReportClient
import com.qi.wyt.wechatvideo.util.SystemUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import stubserver.StubServer
import java.io.File
import java.time.Duration

class HWPushServiceTest : AppTest() {
    private val sn = "SN-PUSH"
    /**
     * A getter, so every use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The payload puts id, time in milliseconds and a value under a message object; the value is v
     * followed by the id, so id 530001 gives v530001.
     */
    private fun message(id: String, time: Long) = RemoteMessage("""{"message":{"id":"$id","time":$time,"value":"v$id"}}""")

    private fun pushService(): HWPushService {
        ShadowBuild.setSerial(sn)
        return Robolectric.buildService(HWPushService::class.java).create().get()
    }

    /**
     * Registers an installed package, enabled or not, with the shadow package manager so the
     * service can see it.
     */
    private fun install(pkg: String, enabled: Boolean) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().also { it.packageName = pkg; it.enabled = enabled }
    })

    private fun broadcasts() = shadowOf(app).broadcastIntents.filter { it.action == "com.qi.wyt.wechatvideo.ummessage" }

    /** A fresh push is broadcast, in the app too; a stale 530009 makes the app apply the server's allow/deny states
     *  to installed apps. */
    @Test
    fun freshPushIsBroadcastStalePushChecksAppStatuses() {
        val local = mutableListOf<TXDataPoint>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { local += intent.getSerializableExtra("dataPoint") as TXDataPoint }
        }, IntentFilter("com.qi.wyt.wechatvideo.ummessage"))
        val service = pushService()
        val now = System.currentTimeMillis()
        service.onMessageReceived(message("530001", now))
        val point = broadcasts().single().getSerializableExtra("dataPoint") as TXDataPoint
        assertEquals(listOf("530001", "$now", "v530001"), listOf(point.id, point.time, point.value))
        // The same id 21 seconds old counts as stale: no second global broadcast follows.
        service.onMessageReceived(message("530001", now - 21_000))
        assertEquals(1, broadcasts().size)
        // The local copy arrives only after the main looper runs, so the test advances it 200 ms
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("530001", "$now", "v530001"), local.single().let { listOf(it.id, it.time, it.value) })

        install("com.example.game", true)
        install("com.example.video", true)
        val manager = DeviceApplicationManager()
        manager.addDisallowedRunningApp(null, listOf("com.example.video"))
        // Expected outcome: game is installed, allowed and marked disable, so it joins the list.
        // Video is marked enable, so it leaves. Absent is not installed, so it is skipped, leaving
        // only game.
        val statuses = listOf("com.example.game" to "disable", "com.example.video" to "enable", "com.example.absent" to "disable")
        ReportClient(app).reportAppList(statuses.map { (pkg, state) -> AppInfo().apply { pkgname = pkg; pkgstatus = state } })
        waitFor("app list reported") { StubServer.deviceReport(sn, "addWechatApp") != null }
        service.onMessageReceived(message("530009", now - 21_000))
        try {
            waitFor("statuses applied") { manager.getDisallowedRunningApp(null) == listOf("com.example.game") }
        } finally {
            // The disallowed set is static, so it is cleared even on failure to leave other tests
            // unaffected.
            manager.removeDisallowedRunningApp(null, statuses.map { it.first })
        }
    }

    /** A new token is registered; a device without bound users is reset, one with bound users is not. */
    @Test
    fun newTokenRegistersAndResetsUnboundDevice() {
        // Without the local binder file the device counts as unbound, so a new token brings the
        // reset to firstrun 1.
        File(SystemUtils.hiddenDir, "locallistWeChatBinder.json").delete()
        val service = pushService()
        service.onNewToken("token-1")
        waitFor("reset") { PrefsUtils.getInt("firstrun") == 1 }
        assertEquals("token-1", StubServer.deviceReport(sn, "addDeviceToken"))

        PrefsUtils.putInt("firstrun", 0)
        PrefsUtils.putString("WeChatBinderUser", """[{"host":"1","wechat_name":"家长1"}]""")
        service.onNewToken("token-2")
        waitFor("token registered") { StubServer.deviceReport(sn, "addDeviceToken") == "token-2" }
        // The sleep and idle give a reset time to run, so an unchanged 0 shows that a bound user
        // prevents it.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, PrefsUtils.getInt("firstrun"))
    }
}
