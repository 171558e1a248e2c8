package com.zalderia.ui.barcode

/**
 * Fragment callbacks the presenter and countdown use to update the screen.
 */
interface BarcodeView {
    fun updateTimer(remainingMillis: Long)
    fun refreshBarcode()
    val density : Float
    fun isSwitchChecked() : Boolean
}
