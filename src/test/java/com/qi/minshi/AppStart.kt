/*
 * Boots the app's entry screen under Robolectric the way a launcher would. The manifest's launch
 * intent names the activity class, which is loaded by reflection and driven through its full
 * start-up lifecycle. After the main looper drains, the test walks the visible view tree to print
 * its texts, then renders the decor view into a bitmap saved as PNG. Extending AppTest means the
 * stub server is already running and has been reset. The config gives a 1280x800dp landscape
 * screen, and native graphics so drawing yields real pixels.
 */
package com.qi.minshi

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import me.jessyan.autosize.InitProvider
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the stub server (AppTest) and the launcher activity of the manifest on a
 * tablet-sized screen, prints the texts on its screen and writes target/start-screen.png.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        // Android creates the manifest's providers when the process starts; Robolectric does not (robolectric#8461)
        Robolectric.setupContentProvider(InitProvider::class.java, "com.qi.minshi.autosize-init-provider")
        val context = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // !! then fails the run at once.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create, resume and makes the window visible.
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // Runs the work the screen posted to the main thread, such as layout and server answers,
        // before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Started ${screen.name}; on its screen:")
        printTexts(root)
        // The width and height come from the layout pass under the configured qualifiers. A zero
        // size would make createBitmap throw.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // The path is relative to the test run's working directory, and the target folder must
        // already exist.
        File("target/start-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so children of a hidden parent
     * are skipped even when they are visible themselves.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
