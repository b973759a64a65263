package com.android.antisnoring

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start, not a test: opens the launcher activity, or the one that -Dactivity names, as Android
 * would, and writes a picture of its window (and of a dialog it shows) to target/.
 * Run it with: mvn -q test -Dtest=RunApp [-Dactivity=com.android.antisnoring.glash2.MainActivityFlash]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        // Without -Dactivity, the launcher activity is opened.
        val name = System.getProperty("activity") ?: MainActivity::class.java.name
        val activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java)).setup().get()
        // Runs posted work, such as a first-run dialog, before drawing.
        shadowOf(Looper.getMainLooper()).idle()
        val window = activity.window.decorView
        // Layout from setup()'s visible step gives the window its size. A zero size would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        window.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            // Centres the dialog: on a 1080-wide window, a 900-wide dialog is shifted 90 px right.
            canvas.translate((window.width - it.width) / 2f, (window.height - it.height) / 2f)
            it.draw(canvas)
        }
        // Relative to the working directory, which is the project root under mvn.
        val file = File("target/${activity.javaClass.simpleName}.png")
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        println("${activity.javaClass.simpleName} started; its window is in $file")
    }
}
