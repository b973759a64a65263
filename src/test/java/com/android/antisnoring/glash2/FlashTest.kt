/*
 * Tests the flash screen and FlashController against shadow camera "0". The button must toggle the
 * torch and the bar must set and store the interval. A missing camera must produce the error
 * toast, and the torch must behave correctly while a strobe runs. setUp clears FlashController's
 * static state, because that state outlives each test.
 */
package com.android.antisnoring.glash2

import android.hardware.camera2.CameraManager
import android.os.Looper
import android.widget.SeekBar
import com.android.antisnoring.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import strobe.light.R

@RunWith(RobolectricTestRunner::class)
class FlashTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var cameras: CameraManager

    @Before
    fun setUp() = resetFlashController()

    private fun tap(activity: MainActivityFlash) {
        activity.findViewById<android.view.View>(R.id.flash_button).performClick()
        // Runs work posted to the main thread, such as the error toast, before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun flashButtonTogglesTheTorch() {
        cameras = addCamera(app)
        // use closes the activity controller at the end of the block, which drives the activity
        // through onDestroy.
        Robolectric.buildActivity(MainActivityFlash::class.java).setup().use {
            tap(it.get())
            assertTrue(torchOn(cameras))
            tap(it.get())
            assertFalse(torchOn(cameras))
        }
    }

    @Test
    fun stroboscopeBarSetsAndStoresTheInterval() {
        addCamera(app)
        Robolectric.buildActivity(MainActivityFlash::class.java).setup().use {
            tap(it.get())
            it.get().findViewById<SeekBar>(ViewIds.stroboscope_bar).progress = 70
            // Progress 70 gives 100 − 70 + 50 = 80 ms.
            assertEquals(80L, MainActivityFlash.getFlashController(it.get()).intervalMs)
        }
        // A newly made controller reads 80 too, so the interval is stored and not just held in the
        // activity's controller.
        assertEquals(80L, FlashController(app).intervalMs)
        Robolectric.buildActivity(MainActivityFlash::class.java).setup().use {
            assertEquals(70, it.get().findViewById<SeekBar>(ViewIds.stroboscope_bar).progress)
        }
    }

    @Test
    fun cameraFailureIsShown() {
        // No camera is added here, so the first tap fails and the activity shows the bus's error
        // event as a toast.
        Robolectric.buildActivity(MainActivityFlash::class.java).setup().use {
            tap(it.get())
            assertEquals("Ошибка Камеры", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun secondStartFlashingStopsTheStrobe() {
        cameras = addCamera(app)
        val controller = FlashController(app)
        controller.startFlashing()
        waitFor { torchOn(cameras) }
        // A second startFlashing ends the running strobe and leaves the torch off.
        controller.startFlashing()
        waitFor { !FlashController.isStrobeActive() }
        assertFalse(torchOn(cameras))
    }

    @Test
    fun torchSwitchedOnWhileStrobingComesOnWhenTheStrobeEnds() {
        cameras = addCamera(app)
        val controller = FlashController(app)
        controller.startFlashing()
        waitFor { FlashController.isStrobeActive() }
        controller.toggleTorch()
        // The test waits for both flags to clear: the strobe has ended and the torch request made
        // during it has been carried out.
        waitFor { !FlashController.isStrobeActive() && !FlashController.isPendingTorchOn() }
        assertTrue(torchOn(cameras))
    }
}
