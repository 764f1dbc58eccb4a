package com.actions.bluetooth.ota.models

/**
 * Callback pair that reports whether opening or closing notifications succeeded.
 */
interface NotifyStatusListener {
    fun onNotifyOpen(isOpenSucceed: Boolean)
    fun onNotifyClose(isCloseSucceed: Boolean)
}
