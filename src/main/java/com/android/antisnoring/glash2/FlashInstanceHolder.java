package com.android.antisnoring.glash2;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Process-wide singleton; every FlashController shares the one bus created here. Any thread may
 * post on it, since the service's worker and the strobe thread do.
 */
public final class FlashInstanceHolder {
    public static final FlashInstanceHolder INSTANCE;
    private static final Bus bus;

    static {
        INSTANCE = new FlashInstanceHolder();
        bus = new Bus(ThreadEnforcer.ANY);
    }

    private FlashInstanceHolder() {
    }

    public final Bus getBus() {
        return bus;
    }
}
