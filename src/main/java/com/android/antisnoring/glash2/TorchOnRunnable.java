/*
 * Queued on the main looper by turnTorchOn; it records torchOn as true and posts a
 * TorchStateEvent.
 */
package com.android.antisnoring.glash2;

final class TorchOnRunnable implements Runnable {
    final FlashController controller;

    TorchOnRunnable(FlashController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        FlashController.applyTorchTo(controller, true);
    }
}
