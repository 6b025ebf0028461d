/*
 * Runs WechatActivity under Robolectric and starts the QrService it asked for by hand. It then
 * decodes the drawn QR bitmap with ZXing and follows the binder link.
 */
package com.qi.wyt.wechatvideo.activity

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.wechatvideo.service.QrService
import com.qi.wyt.wechatvideo.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

class WechatActivityTest : AppTest() {
    /** On a fresh install the screen starts QrService, shows the binding address it fetched as a QR code at once and leads to the bound users. */
    @Test
    fun showsFetchedQrCodeAndOpensBinders() {
        ShadowBuild.setSerial("SN-QR")
        val url = "http://www.device-server.example/WeChatCatWeb/scan?sn=SN-QR"
        val activity = Robolectric.buildActivity(WechatActivity::class.java).setup().get()
        // Robolectric records a started service without running it, so the test builds QrService
        // itself from the same intent.
        val started = shadowOf(activity).nextStartedService
        assertEquals(QrService::class.java.name, started.component!!.className)
        Robolectric.buildService(QrService::class.java, started).create().startCommand(0, 1)
        // The address is stored under qrUrl only after the service's request answers, so the test
        // waits before reading the image.
        waitFor("qrUrl") { PrefsUtils.getString("qrUrl") == url }

        val qr = (activity.findViewById<ImageView>(R.id.iv_qrcode).drawable as BitmapDrawable).bitmap
        // getPixels yields ARGB ints row by row, the form RGBLuminanceSource takes; decoding must
        // give back exactly the stored qrUrl.
        val pixels = IntArray(qr.width * qr.height)
        qr.getPixels(pixels, 0, qr.width, 0, 0, qr.width, qr.height)
        val source = RGBLuminanceSource(qr.width, qr.height, pixels)
        assertEquals(url, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)

        // The tv_binder click must start BinderActivity carrying HasData 1.
        activity.findViewById<android.view.View>(R.id.tv_binder).performClick()
        val binder = nextStarted(activity)!!
        assertEquals(BinderActivity::class.java.name, binder.component!!.className)
        assertEquals(1, binder.getIntExtra("HasData", 0))
    }
}
