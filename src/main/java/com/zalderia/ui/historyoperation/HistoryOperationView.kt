/*
 * Lets the presenter push the four formatted summary amounts to the screen.
 */
package com.zalderia.ui.historyoperation

interface HistoryOperationView {
    fun showAmounts(
        accrued: String,
        available: String,
        spent: String,
        availableLater: String
    ):Unit
}
