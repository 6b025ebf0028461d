/*
 * Robolectric tests that run BinderActivity against the device server. The helpers query the
 * server directly for this serial, launch the activity with a HasData extra and read the grid
 * adapter's names in order. One test binds two users and checks the cells and the help link. It
 * then unbinds by two routes, each confirmed by the server's answer. The other test goes offline
 * and supplies a cached list instead.
 */
package com.qi.wyt.wechatvideo.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.wechatvideo.bean.TXFriendInfo
import com.qi.wyt.wechatvideo.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.URL

class BinderActivityTest : AppTest() {
    private val sn = "SN-BINDER"

    /**
     * Asks the server for one service_type on this serial without going through the app;
     * getgzhOpenID answers "[]" once nobody is bound.
     */
    private fun device(service: String) = URL("http://www.device-server.example/WeChatCatWeb/service/" +
            "request_wechatvideocall?service_type=$service&sn=$sn").readText()

    private fun open(hasData: Int) = Robolectric.buildActivity(BinderActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BinderActivity::class.java).putExtra("HasData", hasData)).setup().get()

    /**
     * Casts every adapter item to TXFriendInfo and keeps adapter order, so the comparisons below
     * check order as well as content.
     */
    private fun names(activity: BinderActivity) = activity.findViewById<GridView>(R.id.gridView_binderlist).adapter
        .let { a -> (0 until a.count).map { (a.getItem(it) as TXFriendInfo).wechat_name } }

    /** The server's bound users are listed; cell 1 shows the QR code, others say bound; unbinding, by the title or the
     *  erase button, empties the server. */
    @Test
    fun listsBoundUsersAndUnbindsAll() {
        ShadowBuild.setSerial(sn)
        val scan = device("getQrUrl")
        PrefsUtils.putString("qrUrl", scan)
        // The scan address comes from the server's getQrUrl answer and is read twice before
        // launching; the wait below then expects exactly two bound users.
        repeat(2) { URL(scan).readText() }
        val activity = open(1)
        waitFor("bound users") { names(activity) == listOf("家长1", "家长2") }
        val grid = activity.findViewById<GridView>(R.id.gridView_binderlist)
        // Cell 0 answers with the already-bound alert, while cell 1 opens a dialog holding the QR
        // image.
        grid.performItemClick(null, 0, 0)
        assertEquals("设备已经被绑定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        grid.performItemClick(null, 1, 1)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.myopenQrIMg).drawable)

        findText(activity.window.decorView, "绑定说明")!!.performClick()
        assertEquals(QiActivity::class.java.name, nextStarted(activity)!!.component!!.className)

        activity.findViewById<View>(R.id.main_title).performLongClick()
        // The negative button is the one that confirms unbinding here; the screen then finishes
        // and the server lists nobody.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor("closed") { activity.isFinishing }
        waitFor("server reset") { device("getgzhOpenID") == "[]" }

        // Rebinding two users sets up the second route, the erase text, which must also clear the
        // cached WeChatBinderUser string.
        repeat(2) { URL(scan).readText() }
        val erase = open(1)
        waitFor("bound again") { names(erase).size == 2 }
        findText(erase.window.decorView, "解除绑定")!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor("erased") { erase.isFinishing && device("getgzhOpenID") == "[]" }
        assertEquals("", PrefsUtils.getString("WeChatBinderUser"))

        // With nobody bound, opening the screen closes it and starts WechatActivity.
        val again = open(1)
        waitFor("empty list closes") { again.isFinishing }
        assertEquals(WechatActivity::class.java.name, nextStarted(again)!!.component!!.className)
    }

    /** Offline, the cached list shows only host users and the no-network warning closes the screen. */
    @Test
    fun offlineShowsCachedHostsAndWarns() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        // Only entries with host "1" are shown, so of these two cached users the grid lists just
        // 爸爸.
        PrefsUtils.putString("WeChatBinderUser", """[{"host":"1","wechat_name":"爸爸"},{"host":"0","wechat_name":"访客"}]""")
        val activity = open(0)
        assertEquals(listOf("爸爸"), names(activity))
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.notwifi), shadowOf(warning).title)
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("closed") { activity.isFinishing }
    }
}
