/*
 * Opens a camera in Robolectric, builds CameraPreview on it and calls surfaceCreated by hand. It
 * then reads the camera shadow's preview state.
 */
package com.qi.wyt.wechatvideo.view

import android.hardware.Camera
import com.qi.minshi.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CameraPreviewTest : AppTest() {
    /** A created surface starts the camera's preview on it, turned 90 degrees. */
    @Test
    fun surfaceCreatedStartsPreview() {
        val camera = Camera.open()
        val preview = CameraPreview(RuntimeEnvironment.getApplication(), camera)
        // surfaceCreated is called directly, since no real surface is created in the test.
        preview.surfaceCreated(preview.holder)
        val shadow = shadowOf(camera)
        assertTrue(shadow.isPreviewing)
        assertEquals(90, shadow.displayOrientation)
        assertSame(preview.holder, shadow.previewDisplay)
    }
}
