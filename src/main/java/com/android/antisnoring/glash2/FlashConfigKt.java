/*
 * Loads the FlashConfig through the application context of whatever context it is given.
 */
package com.android.antisnoring.glash2;

import android.content.Context;

public final class FlashConfigKt {
    public static final FlashConfig loadConfig(Context context) {
        return FlashConfig.Companion.load(context.getApplicationContext());
    }
}
