/*
 * Turns a list of operations and the stored card into four display strings and hands them to the
 * view. updateSummary gets each amount from computeAmount, formats every value with
 * formatFloatDigits(2) and calls showAmounts once. Accrued and spent are sums over the given
 * operations that skip cancelled ones. Available and available-later ignore the list and read the
 * card from the app container instead.
 */
package com.zalderia.ui.historyoperation

import com.zalderia.App
import com.zalderia.helpers.util.formatFloatDigits
import com.zalderia.staff.models.Operation

class HistoryOperationPresenter(
    private val view: HistoryOperationView
) {
    
    enum class AmountType{
        ACCRUED,
        AVAILABLE,
        SPENT,
        AVAILABLE_LATER;
    }
    
    fun updateSummary(operations: List<Operation>) {
        val accruedAmount = computeAmount(operations, AmountType.ACCRUED)
        val availableAmount = computeAmount(operations,
            AmountType.AVAILABLE
        )
        val spentAmount = computeAmount(operations,
            AmountType.SPENT
        )
        val availableLaterAmount = computeAmount(operations,
            AmountType.AVAILABLE_LATER
        )

        view.showAmounts(
            accruedAmount.formatFloatDigits(2),
            availableAmount.formatFloatDigits(2),
            spentAmount.formatFloatDigits(2),
            availableLaterAmount.formatFloatDigits(2))
    }
    
    private fun computeAmount(operations: List<Operation>,amountType: AmountType): Float {
        when(amountType) {
            // A missing amountEarn counts as zero; for example, earnings of 10 and 5.5 plus a
            // cancelled 3 give 15.5.
            AmountType.ACCRUED ->
                return operations
                    .filter { isNotCancelled(it) }
                    .fold(0f) { acc: Float, operation: Operation -> if (operation.amountEarn != null) acc + operation.amountEarn!!.toFloat() else acc }
            AmountType.AVAILABLE ->
                return App.getContainer().cardUseCase.getCard().balance.toFloat()
            AmountType.SPENT ->
                return operations
                    .filter { isNotCancelled(it) }
                    .fold(0f){ acc: Float, operation:Operation -> if(operation.amountSpend!=null) acc + operation.amountSpend!!.toFloat() else acc }
            // This is the card's amount minus its balance; for example, amount 120 and balance 100
            // give 20, and a balance above the amount gives a negative result.
            AmountType.AVAILABLE_LATER ->{
                val amount = App.getContainer().cardUseCase.getCard().amount.toFloat()
                val balance = App.getContainer().cardUseCase.getCard().balance.toFloat()
                return amount - balance
            }
        }
    }

    /**
     * Compares the raw state string with the text of Statuses.CANCEL, so a null state counts as
     * not cancelled.
     */
    private fun isNotCancelled(it: Operation)
            = it.state != Operation.Statuses.CANCEL.toString()

}
