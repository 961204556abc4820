package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Updates the [DefaultPowerSaveModeListener]
 *
 * @property listener The [DefaultPowerSaveModeListener] that should be updated
 */
class PowerSaveModeUpdater(
    private val listener: DefaultPowerSaveModeListener
) {

    /**
     * Reads the current power save mode and stores it on the listener
     */
    fun update() {
        // Queried on every call rather than cached, so the listener always holds the latest
        // reading.
        val isPowerSaveMode = listener.powerSaveModeChecker.isPowerSaveMode()
        DraraTixLog.d("PowerSaveModeListener", "isPowerSaveMode set to $isPowerSaveMode")
        listener.powerSaveMode = isPowerSaveMode
    }

}
