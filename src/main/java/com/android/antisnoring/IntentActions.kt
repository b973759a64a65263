package com.android.antisnoring

/**
 * Actions of the intents that start LocalService and that its notification sends to MainActivity.
 */
object IntentActions {
    /**
     * MainActivityTest requires the started service's intent to carry exactly this action.
     */
    fun startAction(): String = "strobe.light.action.START"

    fun openMainAction(): String = "strobe.light.action.OPEN_MAIN"
}
