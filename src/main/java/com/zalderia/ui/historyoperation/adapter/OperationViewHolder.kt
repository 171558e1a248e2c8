/*
 * Fills one history row from an Operation. The date text is copied as is. The earn and spend
 * sub-rows are each shown with a signed amount formatted to two digits, or hidden when that amount
 * is null or zero. Colors are set in a fixed order: the earn and spend colors come first, and for
 * a cancelled operation all four amount texts are then overwritten with the cancel color.
 */
package com.zalderia.ui.historyoperation.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalderia.bmstest.R
import com.zalderia.helpers.util.formatFloatDigits
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.showView
import com.zalderia.staff.models.Operation
import kotlinx.android.synthetic.main.item_history_operation.view.*

class OperationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(operation: Operation) {
        // Both amounts are converted once up front. A value such as 0.0 becomes 0f and so hides
        // its row.
        val amountEarnFloat = operation.amountEarn?.toFloat()
        val amountSpendFloat = operation.amountSpend?.toFloat()

        with (itemView) {
            date_operation.text = operation.dateOperation
            // The earn row is hidden when the amount is missing or exactly zero.
            if (amountEarnFloat != null && amountEarnFloat != 0f) {
                itemView.amountEarn.text = context.getString(R.string.history_operation_plus, amountEarnFloat.formatFloatDigits(2))
                amountEarnLayout.showView()
                // These colors are set again on every visible bind because a recycled holder may
                // still carry the cancel color from an earlier operation.
                itemView.amountEarn.setTextColor(ContextCompat.getColor(itemView.context, R.color.earn_bonus_operation))
                itemView.amountEarnText.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorOnSecondary))
            } else {
                amountEarnLayout.hideView()
            }

            if (amountSpendFloat != null && amountSpendFloat != 0f) {
                amountSpent.text = context.getString(R.string.history_operation_minus, amountSpendFloat.formatFloatDigits(2))
                amountSpentLayout.showView()
                itemView.amountSpent.setTextColor(ContextCompat.getColor(itemView.context, R.color.spend_bonus_operation))
                itemView.amountSpentText.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorOnSecondary))
            } else {
                amountSpentLayout.hideView()
            }

            // state is compared with the enum's toString form, so it must hold exactly that text.
            if (operation.state == Operation.Statuses.CANCEL.toString()) {
                setCancelledColor(itemView.amountEarnText, itemView.amountEarn, itemView.amountSpent, itemView.amountSpentText)
            }
        }
    }

    private fun setCancelledColor(vararg views: TextView) {
        views.forEach {
            it.setTextColor(ContextCompat.getColor(itemView.context, R.color.cancel_bonus_operation))
        }
    }
}
