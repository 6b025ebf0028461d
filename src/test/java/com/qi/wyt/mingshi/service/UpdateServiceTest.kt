/*
 * Tests UpdateService's update flow against the stub's version answer. startService creates and
 * starts the service, waits until OkGo has no running calls and drains the main looper, so any
 * offered dialog already exists. update then taps its update button and returns the progress bar,
 * whose drawn text is read back through a recording canvas. A good download ends with an installer
 * intent for the package, served through the file provider. A wrong md5 or a missing file ends in
 * the error text, and an equal version shows no dialog.
 */
package com.qi.wyt.mingshi.service

import android.content.Intent
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.lzy.okgo.OkGo
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.mingshi.view.UpdateDialog
import com.qi.wyt.mingshi.view.UpdateProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

class UpdateServiceTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun startService() {
        // The flags are 0 and the start id is 1. create() must come before startCommand, as on a
        // device.
        Robolectric.buildService(UpdateService::class.java).create().startCommand(0, 1)
        waitFor { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the service, takes the offered update and returns the dialog's progress bar. */
    private fun update(): Pair<UpdateDialog, UpdateProgress> {
        startService()
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_updatenow).performClick()
        return dialog to dialog.findViewById(R.id.up_updateprogress)
    }

    /**
     * The status text is drawn on the canvas rather than held by a text view, so the first
     * recorded text event is read.
     */
    private fun text(progress: UpdateProgress): String {
        val canvas = Canvas()
        progress.draw(canvas)
        return shadowOf(canvas).getDrawnTextEvent(0).text
    }

    /** A newer version is offered, downloaded with progress, checked and handed to the package installer. */
    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        val (dialog, progress) = update()
        assertEquals(View.VISIBLE, progress.visibility)
        // The installer is started from the download's background completion, so the test polls
        // for it instead of checking at once.
        waitFor("installer") { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        // The package is exposed through the app's file provider authority, and reading the
        // content URI must return the bytes the stub served.
        assertEquals("com.qi.minshi.fileprovider", install.data!!.authority)
        assertEquals("minshi update package, version 2",
            app.contentResolver.openInputStream(install.data!!)!!.reader().readText())
        assertEquals(100f, progress.progress)
        assertEquals("下载完成", text(progress))
        assertTrue(dialog.isShowing)
    }

    /** A wrong md5 or a missing file shows the download error and installs nothing; no newer version offers nothing. */
    @Test
    fun failedDownloadsShowTheErrorAndCurrentVersionIsNotOffered() {
        // Version 2 is offered with a checksum that cannot match, so the download completes but
        // the check reports failure.
        StubServer.setUpdate(2, "0".repeat(32), false)
        val (dialog, progress) = update()
        waitFor("md5 error") { text(progress) == "下载失败" }
        // With no md5 and the file missing, the download itself fails, yet the bar still ends at
        // 100.
        StubServer.setUpdate(2, null, true)
        val (missing, missingProgress) = update()
        waitFor("download error") { text(missingProgress) == "下载失败" }
        assertTrue(dialog.isShowing && missing.isShowing && missingProgress.progress == 100f)
        // Neither failure may start the installer.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // Version 1 is not newer, so no dialog is offered and the latest dialog is still the one
        // from the missing-file run.
        StubServer.setUpdate(1, null, false)
        startService()
        assertEquals(missing, ShadowDialog.getLatestDialog())
    }
}
