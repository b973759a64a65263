package com.android.antisnoring.glash2;

/**
 * Posts a FlashErrorEvent on the bus it was given when it runs.
 */
final class EventPostRunnable implements Runnable {
    final b.b.a.d bus;

    EventPostRunnable(b.b.a.d bus) {
        this.bus = bus;
    }

    @Override
    public final void run() {
        bus.a(new FlashErrorEvent());
    }
}
