/*
 * Handles the pay action for a PaymentDataView and provides mapIdToLetters, which encodes a string
 * of digits as capital letters.
 */
package com.zalderia.ui.qrpayment.step

import com.zalderia.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QrPaymentDetailPresenter(private val view: PaymentDataView) {

    fun sendPayment() {
        // Queues showConfirmation on the main thread through GlobalScope, so the call is not tied
        // to the fragment's lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            view.showConfirmation()
        }

        App.getContainer().cardUseCase.getCard().id.run {
            mapIdToLetters(toString())
        }
    }

    // Turns each pair of digits up to 25 into a letter (0 -> 'A'), otherwise a single digit.
    fun mapIdToLetters(clientId: String): String {
        var res = ""
        var i = 0
        // Example: "1230" gives 12 -> 'M'; then 30 exceeds 25, so only '3' -> 'D'; then the lone
        // '0' -> 'A', for the result "MDA". Any non-digit character makes toInt throw.
        while (i < clientId.length) {
            if (i + 1 < clientId.length) {
                var sum = "" + clientId[i] + clientId[i + 1]
                if (sum.toInt() <= 25) {
                    sum = (sum.toInt() + 65).toChar().toString()
                    res += sum
                    i += 2
                    continue
                }
            }
            var sum = clientId[i].toString().toInt() + 65
            res += sum.toChar()
            i++
        }

        return res
    }
}
