/*
 * Callback the presenter uses to make the screen show the payment confirmation.
 */
package com.zalderia.ui.qrpayment.step

interface PaymentDataView {
    fun showConfirmation()
}
