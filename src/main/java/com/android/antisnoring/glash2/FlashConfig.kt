package com.android.antisnoring.glash2

import android.content.Context
import android.content.SharedPreferences

/**
 * The stored strobe settings, read and written straight through SharedPreferences, so a config
 * loaded afresh sees what another one set. The defaults agree with StroboscopeSeekListener's
 * formula: bar max 100 - progress 50 + offset 50 = 100 ms.
 */
class FlashConfig private constructor(private val prefs: SharedPreferences) {
    /**
     * apply() writes to disk later, but reads in this process see the new value at once.
     */
    var intervalMs: Long
        get() = prefs.getLong("interval_ms", 100L)
        set(value) = prefs.edit().putLong("interval_ms", value).apply()

    /**
     * Kept so the bar can be restored on the next launch. FlashTest expects 70 back after a
     * relaunch.
     */
    var progress: Int
        get() = prefs.getInt("progress", 50)
        set(value) = prefs.edit().putInt("progress", value).apply()

    companion object {
        fun load(context: Context): FlashConfig =
            FlashConfig(context.getSharedPreferences("flash_config", Context.MODE_PRIVATE))
    }
}
