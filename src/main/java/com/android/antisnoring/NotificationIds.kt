package com.android.antisnoring

import strobe.light.R

/**
 * The foreground notification's id, the one LocalService.onDestroy cancels.
 */
object NotificationIds {
    /**
     * A string resource's id serves as the notification id, so the two stay tied.
     */
    fun foregroundId(): Int = R.string.local_service_started
}
