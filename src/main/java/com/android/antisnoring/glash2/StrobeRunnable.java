/*
 * Performs the strobe on a worker thread, switching the flash on and off with each phase lasting
 * the controller's current interval, until the shared stopped flag is set. Below Android N it
 * drives the legacy Camera, with a preview on a throwaway SurfaceTexture; from N on it calls
 * TorchController. On exit it clears strobeActive and stopped, then carries out any torch request
 * that arrived meanwhile.
 */
package com.android.antisnoring.glash2;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

final class StrobeRunnable implements Runnable {
    final FlashController controller;

    StrobeRunnable(FlashController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // A second start while a loop is already running returns at once.
        if (FlashController.isStrobeActive()) return;

        FlashController.setStopped(false);
        FlashController.setStrobeActive(true);

        if (!controller.hasNougatApi()) {
            if (FlashController.getCamera() == null) {
                FlashController.openCameraOf(controller);
            }

            // Both parameter sets are built once, so each phase only hands one of them to
            // setParameters.
            Camera.Parameters torchOn = FlashController.getCamera().getParameters();
            Camera.Parameters torchOff = FlashController.getCamera().getParameters();

            torchOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            torchOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            SurfaceTexture texture = new SurfaceTexture(1);

            try {
                FlashController.getCamera().setPreviewTexture(texture);
            } catch (IOException ignored) {
            }

            FlashController.getCamera().startPreview();

            // The loop runs until another thread sets stopped. A failing camera also ends it and is
            // reported on the main thread.
            while (!FlashController.isStopped()) {
                try {
                    FlashController.getCamera().setParameters(torchOn);
                    // The interval is read again on every phase, so seek bar changes apply mid
                    // strobe; at 250 ms the light blinks once per 500 ms.
                    Thread.sleep(controller.getIntervalMs());

                    FlashController.getCamera().setParameters(torchOff);
                    Thread.sleep(controller.getIntervalMs());
                } catch (Exception e) {
                    FlashController.setStopped(true);
                    new Handler(Looper.getMainLooper()).post(new EventPostRunnable(FlashController.getBus()));
                }
            }

            try {
                if (FlashController.getCamera() != null) {
                    FlashController.getCamera().setParameters(torchOff);

                    // keep the camera open when the torch is to be switched on afterwards
                    if (!FlashController.isPendingTorchOn() || FlashController.isMarshmallow()) {
                        FlashController.getCamera().release();
                        FlashController.setCamera(null);
                        texture.release();
                    }
                }
            } catch (RuntimeException ignored) {
            }
        } else {
            while (!FlashController.isStopped()) {
                try {
                    FlashController.getStrobeController().setTorch(FlashController.getBus(), true);
                    Thread.sleep(controller.getIntervalMs());

                    FlashController.getStrobeController().setTorch(FlashController.getBus(), false);
                    Thread.sleep(controller.getIntervalMs());
                } catch (Exception e) {
                    // Unlike the legacy path, a failure here ends the loop without posting an
                    // error event.
                    FlashController.setStopped(true);
                }
            }
        }

        FlashController.setStrobeActive(false);
        // Cleared so a later strobe loop can run; turnTorchOn below sets it again.
        FlashController.setStopped(false);

        if (FlashController.isPendingTorchOn()) {
            // strobeActive is already false, so this call lights the torch instead of deferring
            // again; on the legacy path it uses the camera kept open above.
            controller.turnTorchOn();
            FlashController.setPendingTorchOn(false);
        }
    }
}
