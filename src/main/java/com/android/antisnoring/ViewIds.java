package com.android.antisnoring;

import strobe.light.R;

/**
 * View ids read from Kotlin and from glash2's Java alike.
 */
public final class ViewIds {
    /**
     * One place for ids that Kotlin tests and the Java flash screen both read.
     */
    public static final int fab = R.id.fab;
    public static final int stop = R.id.stop;
    public static final int stroboscope_bar = R.id.stroboscope_bar;

    private ViewIds() {
    }
}
