/*
 * Starts QrService under Robolectric for one serial and follows its effects. These are the
 * services it starts, the QR image it saves and uploads to StubServer, the qrUrl it stores, and
 * the first-run reset on the server and in prefs.
 */
package com.qi.wyt.wechatvideo.service

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qi.minshi.AppTest
import com.qi.wyt.mingshi.service.UpdateService
import com.qi.wyt.wechatvideo.util.PrefsUtils
import com.qi.wyt.wechatvideo.util.SystemUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import stubserver.StubServer
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

class QrServiceTest : AppTest() {
    private val sn = "SN-QRSERVICE"

    private fun device(service: String) = URL("http://www.device-server.example/WeChatCatWeb/service/" +
            "request_wechatvideocall?service_type=$service&sn=$sn").readText()

    /** Starting fetches the binding address, saves and uploads its QR code, keeps GuardService in the foreground and resets a first run. */
    @Test
    fun startPublishesQrCodeAndResetsFirstRun() {
        ShadowBuild.setSerial(sn)
        // The saved PNG is deleted first so the byte comparison below reads this run's file.
        val saved = File(SystemUtils.hiddenDir, "wechat.png").apply { delete() }
        val scan = "http://www.device-server.example/WeChatCatWeb/scan?sn=$sn"
        URL(scan).readText()
        assertEquals(0, PrefsUtils.getInt("firstrun"))
        Robolectric.buildService(QrService::class.java).create().startCommand(0, 1)

        val app = RuntimeEnvironment.getApplication()
        // Started services queue in order: GuardService first, then UpdateService.
        val guard = shadowOf(app).nextStartedService
        assertEquals(GuardService::class.java.name, guard.component!!.className)
        assertEquals(UpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // GuardService is created from the recorded intent; its foreground notification shows it
        // moved itself to the foreground.
        val running = Robolectric.buildService(GuardService::class.java, guard).create().get()
        assertNotNull(shadowOf(running).lastForegroundNotification)

        waitFor("QR code uploaded") { StubServer.upload("$sn.png") != null }
        assertEquals(scan, PrefsUtils.getString("qrUrl"))
        val uploaded = StubServer.upload("$sn.png")
        assertArrayEquals(saved.readBytes(), uploaded)
        // ImageIO decodes the uploaded PNG on the JVM; getRGB returns the ARGB ints that
        // RGBLuminanceSource takes.
        val image = ImageIO.read(uploaded.inputStream())
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        val qr = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))
        assertEquals(scan, QRCodeReader().decode(qr).text)
        // After the start, firstrun turns from 0 to 1 and the server lists no bound users.
        waitFor("first run reset") { PrefsUtils.getInt("firstrun") == 1 }
        assertEquals("[]", device("getgzhOpenID"))
    }
}
