/*
 * Sends both reports through ReportClient for one serial and compares what StubServer received
 * with the prefs and app list put in.
 */
package com.qi.wyt.wechatvideo.util

import com.google.gson.JsonParser
import com.qi.minshi.AppTest
import com.qi.wyt.wechatvideo.bean.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import stubserver.StubServer

class ReportClientTest : AppTest() {
    /** The app list arrives with its Chinese titles; the device status carries the stored settings by position. */
    @Test
    fun reportsAppListAndDeviceStatus() {
        val sn = "SN-REPORT"
        ShadowBuild.setSerial(sn)
        val apps = mapOf("com.tencent.mm" to "微信", "cn.xuexi.android" to "学习强国")
            .map { (pkg, name) -> AppInfo().apply { pkgname = pkg; title = name; pkgstatus = "enable" } }
        for ((key, value) in listOf("protectedModel" to "guard", "everydaytime" to "120", "protecteyetime" to "45",
            "protecteyetip" to "tip", "autoUnlockTime" to "30")) PrefsUtils.putString(key, value)
        // islock is stored as an int and comes out as OftenOnline "1".
        PrefsUtils.putInt("islock", 1)
        val client = ReportClient(RuntimeEnvironment.getApplication())
        client.reportAppList(apps)
        client.reportDeviceStatus()
        waitFor("reports") { StubServer.deviceReport(sn, "addWechatApp") != null && StubServer.deviceReport(sn, "addStatus") != null }

        val listed = JsonParser.parseString(StubServer.deviceReport(sn, "addWechatApp")).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("com.tencent.mm|微信|enable|$sn", "cn.xuexi.android|学习强国|enable|$sn"),
            listed.map { a -> listOf("pkgname", "title", "pkgstatus", "sn").joinToString("|") { a[it].asString } })
        // Key mapping: protectedModel to GuardMode, protecteyetime to VisionProtection,
        // everydaytime to AntiAddiction, protecteyetip to EyeProtection and autoUnlockTime to
        // AutoUnlock; all values are strings.
        val status = """{"GuardMode":"guard","VisionProtection":"45","AntiAddiction":"120","EyeProtection":"tip",
            "AutoUnlock":"30","OftenOnline":"1"}"""
        // Comparing parsed JSON ignores key order and whitespace.
        assertEquals(JsonParser.parseString(status), JsonParser.parseString(StubServer.deviceReport(sn, "addStatus")))
    }
}
