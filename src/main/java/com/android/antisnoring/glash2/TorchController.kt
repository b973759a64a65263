/*
 * Switches the camera flash on or off as a torch through CameraManager, using the first camera id
 * read at construction; any failure hands an EventPostRunnable for the bus to the main looper.
 */
package com.android.antisnoring.glash2

import android.annotation.TargetApi
import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import com.squareup.otto.Bus

class TorchController(private val context: Context) {
    @TargetApi(Build.VERSION_CODES.M)
    private val cameraManager: CameraManager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var cameraId: String? = null

    init {
        // Any exception while reading the id list, including an empty list, leaves cameraId null.
        cameraId = try {
            cameraManager.cameraIdList.get(0) ?: "0"
        } catch (e: Exception) {
            null
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun setTorch(bus: Bus, enabled: Boolean) {
        try {
            val cid = cameraId
            // A null id is thrown on purpose so it takes the same catch path as a failing
            // setTorchMode call.
            if(cid == null)
                throw NullPointerException()
            cameraManager.setTorchMode(cid, enabled)
        } catch (e: Exception) {
            // Report the failure on the main thread
            Handler(context.mainLooper).post(EventPostRunnable(bus))
        }
    }
}
