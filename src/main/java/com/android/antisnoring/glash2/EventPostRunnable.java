/*
 * Posts a FlashErrorEvent on its bus when run, so subscribers learn of a camera failure.
 */
package com.android.antisnoring.glash2;

import com.squareup.otto.Bus;

final class EventPostRunnable implements Runnable {
    final Bus bus;

    EventPostRunnable(Bus bus) {
        this.bus = bus;
    }

    @Override
    public final void run() {
        bus.post(new FlashErrorEvent());
    }
}
