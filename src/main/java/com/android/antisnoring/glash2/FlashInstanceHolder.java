package com.android.antisnoring.glash2;

/**
 * Process-wide singleton; every FlashController shares the one bus created here.
 */
public final class FlashInstanceHolder {
    public static final FlashInstanceHolder INSTANCE;
    private static final b.b.a.d bus;

    static {
        FlashInstanceHolder flashInstanceHolder = new FlashInstanceHolder();
        INSTANCE = flashInstanceHolder;
        b.b.a.d busInstance = new b.b.a.d();
        bus = busInstance;
    }

    private FlashInstanceHolder() {
    }

    public final b.b.a.d getBus() {
        return bus;
    }
}
