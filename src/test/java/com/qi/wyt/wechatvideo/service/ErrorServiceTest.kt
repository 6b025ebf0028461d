/*
 * Starts ErrorService once under Robolectric and waits for it to stop itself.
 */
package com.qi.wyt.wechatvideo.service

import com.qi.minshi.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ErrorServiceTest : AppTest() {
    /** A started ErrorService handles its intent on its worker and then stops itself. */
    @Test
    fun runsItsIntentAndStops() {
        // startCommand(0, 1) passes no flags and start id 1.
        val service = Robolectric.buildService(ErrorService::class.java).create().startCommand(0, 1).get()
        waitFor("service stopped itself") { shadowOf(service).isStoppedBySelf }
    }
}
