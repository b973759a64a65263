/*
 * Helpers shared by the flash and service tests: clearing FlashController's statics, polling for a
 * condition, adding shadow camera "0" and reading its torch mode.
 */
package com.android.antisnoring.glash2

import android.content.Context
import android.hardware.camera2.CameraManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** FlashController keeps its state in statics, which outlive a test: each test starts from none. */
fun resetFlashController() {
    // Raises stopped so that a strobe still running from an earlier test ends, and waits for it
    // before clearing the flag. Otherwise the next test's strobe would start already stopped.
    FlashController.setStopped(true)
    waitFor { !FlashController.isStrobeActive() }
    FlashController.setStopped(false)
    FlashController.setPendingTorchOn(false)
    setStatic("strobeController", null)
    setStatic("torchOn", false)
}

private fun setStatic(name: String, value: Any?) {
    val field = FlashController::class.java.getDeclaredField(name)
    field.isAccessible = true
    field.set(null, value)
}

fun waitFor(condition: () -> Boolean) {
    // Polls every 5 ms. After 5 s, check throws an IllegalStateException reading "timed out".
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

fun addCamera(context: Context): CameraManager {
    val cameras = context.getSystemService(CameraManager::class.java)
    shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    // The torch starts explicitly off, so torchOn has a known value before a test acts.
    cameras.setTorchMode("0", false)
    return cameras
}

fun torchOn(cameras: CameraManager) = shadowOf(cameras).getTorchMode("0")
