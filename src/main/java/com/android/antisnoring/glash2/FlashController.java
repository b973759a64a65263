/*
 * Drives the camera flash as a steady torch or as a strobe. Below Android M it uses the legacy
 * Camera API, and from M on it uses TorchController; the strobe loop itself runs in StrobeRunnable
 * on a new thread. Nearly all state is static, so every instance, the strobe thread and the
 * runnables share one camera, one bus and the torchOn, stopped, strobeActive and pendingTorchOn
 * flags. Torch changes are announced as TorchStateEvent and failures as FlashErrorEvent on the
 * shared bus. A torch request made while strobing is deferred through pendingTorchOn, and the
 * strobe thread carries it out when its loop ends.
 */
package com.android.antisnoring.glash2;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.squareup.otto.Bus;

public final class FlashController {

    public static final Companion Companion = new Companion();

    private static Bus bus;
    private static Camera camera;
    private static Camera.Parameters cameraParams;
    private static boolean marshmallow;
    /**
     * The strobe thread reads this on each loop pass; setting it true from any thread ends the
     * strobe.
     */
    private static volatile boolean stopped;
    /**
     * Set when the torch is requested during a strobe; StrobeRunnable switches the torch on and
     * then clears it after its loop.
     */
    private static boolean pendingTorchOn;
    /**
     * True while a StrobeRunnable loop runs; torch on and off requests defer to it.
     */
    private static volatile boolean strobeActive;
    private static boolean torchOn;
    private static TorchController strobeController;

    private final Context context;
    /**
     * Half of one strobe cycle: the thread keeps the light on for this long, then off for this
     * long.
     */
    private long intervalMs;

    private final Runnable strobeTask;

    public static final Bus getBus() {
        return bus;
    }

    public static final void setCamera(Camera cam) {
        camera = cam;
    }

    public static final void openCameraOf(FlashController fc) {
        fc.openCamera();
    }

    public static final void applyTorchTo(FlashController fc, boolean on) {
        fc.applyTorch(on);
    }

    public static final boolean isPendingTorchOn() {
        return pendingTorchOn;
    }

    public static final void setPendingTorchOn(boolean v) {
        pendingTorchOn = v;
    }

    public static final Camera getCamera() {
        return camera;
    }

    public static final void setStopped(boolean v) {
        stopped = v;
    }

    public static final TorchController getStrobeController() {
        return strobeController;
    }

    public static final void setStrobeActive(boolean v) {
        strobeActive = v;
    }

    private final void applyTorch(boolean on) {
        torchOn = on;
        // A null bus raises a NullPointerException here, but the constructor throws before any
        // instance exists without one.
        if (bus == null) throw null;
        bus.post(new TorchStateEvent(on));
    }

    private final void switchTorch(boolean on) {
        if (strobeController == null) throw null;
        if (bus == null) throw null;
        strobeController.setTorch(bus, on);
    }

    public static final boolean isStopped() {
        return stopped;
    }

    public static final boolean isTorchOn() {
        return torchOn;
    }

    public static final boolean isMarshmallow() {
        return marshmallow;
    }

    public static final boolean isStrobeActive() {
        return strobeActive;
    }

    /**
     * Reopens the camera or TorchController if release dropped the camera, then applies the
     * already flipped torchOn value.
     */
    private final void updateTorch() {
        if (camera == null) {
            ensureReady();
        }

        if (torchOn) {
            turnTorchOn();
        } else {
            turnTorchOff();
        }
    }

    private final void turnTorchOff() {
        // A running strobe owns the flash, so switching off is left to its loop, and torchOn keeps
        // its value.
        if (strobeActive) {
            return;
        }

        if (!marshmallow) {
            Camera cam = camera;
            if (cam == null) return;

            Camera.Parameters params = cameraParams;
            if (params == null) return;

            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
        } else {
            switchTorch(false);
        }

        // applyTorch clears torchOn before release runs, so release does not call back into this
        // method.
        applyTorch(false);
        release();
    }

    /**
     * Opens the default camera with the flash off. Any failure is posted as a FlashErrorEvent
     * instead of being thrown, and startFlashing then checks whether camera is still null.
     */
    private final void openCamera() {
        try {
            camera = Camera.open();
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
        } catch (Exception e) {
            if (bus == null) throw null;
            bus.post(new FlashErrorEvent());
        }
    }

    private final void ensureCamera() {
        // From M on the flash goes through TorchController, so no Camera is opened.
        if (marshmallow) return;
        if (camera == null) {
            openCamera();
        }
    }

    private final void ensureStrobeController() {
        if (strobeController == null) {
            strobeController = new TorchController(context);
        }
    }

    public final boolean hasMarshmallowApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public final boolean hasNougatApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public final void ensureReady() {
        if (marshmallow) {
            ensureStrobeController();
        } else {
            ensureCamera();
        }
    }

    public final void setIntervalMs(long v) {
        intervalMs = v;
    }

    public final long getIntervalMs() {
        return intervalMs;
    }

    public final void turnTorchOn() {
        // Setting stopped ends any running strobe loop, so this request can take over once that
        // loop exits.
        stopped = true;

        if (strobeActive) {
            // Deferred: StrobeRunnable calls this method again after its loop has ended.
            pendingTorchOn = true;
            return;
        }

        if (!marshmallow) {
            Camera cam = camera;
            if (cam == null) return;

            Camera.Parameters params = cameraParams;
            if (params == null) return;

            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            camera.startPreview();
        } else {
            switchTorch(true);
        }

        // torchOn is set and TorchStateEvent is posted on the main thread, not here, because this
        // method may be running on the strobe thread.
        Runnable onRunnable = new TorchOnRunnable(this);

        Handler h = new Handler(context.getMainLooper());
        h.post(onRunnable);
    }

    public final void release() {
        // Switching off first lets turnTorchOff restore the flash mode before the camera is
        // released.
        if (torchOn) {
            turnTorchOff();
        }

        if (camera != null) {
            camera.release();
        }

        camera = null;

        if (bus != null) {
            bus.unregister(this);
        }

        torchOn = false;
        stopped = true;
    }

    public final void markStopped() {
        stopped = true;
    }

    public final void toggleTorch() {
        torchOn = !torchOn;
        updateTorch();
    }

    /**
     * Acts as a toggle. With no strobe running, it switches off the torch and starts
     * StrobeRunnable on a new thread; with one running, it only sets stopped so the loop ends.
     * Below N the camera must open first, and if it cannot, a toast is shown and false is
     * returned; every other case returns true.
     */
    public final boolean startFlashing() {
        if (!strobeActive) {
            turnTorchOff();
        }

        if (!hasNougatApi()) {
            if (camera == null) {
                openCamera();
            }

            if (camera == null) {
                Toast.makeText(context, "Ошибка Камеры", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (strobeActive) {
            markStopped();
        } else {
            new Thread(strobeTask).start();
        }

        return true;
    }

    /**
     * The bus is fetched and this object registered only while the static bus is still null, which
     * happens on the first construction in the process. The saved config interval then replaces
     * the 1000 ms default.
     */
    public FlashController(Context context) {
        this.context = context;
        intervalMs = 1000L;
        // Shared static flag that each constructor call recomputes, always to the same value on
        // one device.
        marshmallow = hasMarshmallowApi();

        if (bus == null) {
            bus = FlashInstanceHolder.INSTANCE.getBus();

            if (bus == null) throw null;
            bus.register(this);
        }

        ensureReady();

        FlashConfig cfg = FlashConfigKt.loadConfig(this.context);
        intervalMs = cfg.getIntervalMs();

        strobeTask = new StrobeRunnable(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public final FlashController create(Context context) {
            return new FlashController(context);
        }

        public final boolean isTorchOn() {
            return FlashController.isTorchOn();
        }
    }
}
