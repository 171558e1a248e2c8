/*
 * Runs a two-step payment form: the user enters a sum, then checks it and pays. The state field
 * holds the current Step and changes only through transitionTo, which redraws the views and
 * returns the step it drew. The pay button acts on state: in INPUT it validates and moves to
 * CHECK, and in CHECK it sends the payment. The presenter answers through showConfirmation, which
 * replaces this screen with ConfirmationFragment.
 */
package com.zalderia.ui.qrpayment.step

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.replaceFragment
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.showView
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.ui.qrpayment.confirmation.ConfirmationFragment
import kotlinx.android.synthetic.main.fragment_qr_payment_data.*

class PaymentDataFragment : BaseFragment(), PaymentDataView {

    // Called back by QrPaymentDetailPresenter; the !! throws if the fragment is no longer attached
    // to an activity.
    override fun showConfirmation() {
        activity!!.supportFragmentManager.replaceFragment(ConfirmationFragment()).commit()
    }

    enum class Step {
        INPUT, CHECK
    }

    lateinit var presenter: QrPaymentDetailPresenter
    // Assigned in onViewCreated before the pay button listener is installed, so the listener never
    // reads it uninitialized.
    lateinit var state: Step

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivityToolbarSetup.setupToolbar(
                activity as AppCompatActivity,
                R.string.qr_payment_data_title,
                R.drawable.ic_back,
                defaultToolbar
        )
        presenter = QrPaymentDetailPresenter(this)
        // Every newly created view starts in INPUT, so a recreated view drops an earlier CHECK
        // step.
        state = transitionTo(Step.INPUT)

        payButton.setOnClickListener {
            handleState(state)
        }
    }

    override fun onResume() {
        super.onResume()
        showKeyboard(sumText)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    fun showInputUi() {
        sumText.apply {
            showKeyboard(this)
            payBonusButton.hideView()
            sumLayout.hint = getString(R.string.qr_payment_enter_sum)
            isEnabled = true
            payButton.setText(R.string.confirm)
            isFocusableInTouchMode = true
        }
    }

    // Locks the sum field as read-only and shows an edit icon. Tapping the field returns to INPUT,
    // and from here both payButton and payBonusButton send the payment.
    fun showCheckUi() {
        hideKeyboard()
        sumLayout.hint = getString(R.string.qr_payment_purchase_amount)
        sumText.apply {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_colored, 0)
            isFocusableInTouchMode = false
            isActivated = false
            isFocusable = false
            setOnClickListener {
                state = transitionTo(Step.INPUT)
            }
        }
        payButton.setText(R.string.pay_by_bonus)
        payBonusButton.apply {
            showView()
            setOnClickListener {
                presenter.sendPayment()
            }
        }
    }

    // Redraws first and then returns the step, so callers can assign state in one expression.
    private fun transitionTo(step: Step): Step {
        when (step) {
            Step.INPUT -> showInputUi()
            Step.CHECK -> showCheckUi()
        }

        return step
    }

    private fun handleState(step: Step) {
        when (step) {
            Step.INPUT ->
                sumText.apply {
                    if (validateSum(this))
                        state = transitionTo(Step.CHECK)
                }
            Step.CHECK ->
                presenter.sendPayment()
        }

    }

    // Only checks that the field is not empty, so any text such as "0" passes. On empty input it
    // shows a toast and the form stays in INPUT.
    private fun validateSum(textInputEditText: EditText): Boolean =
            if (textInputEditText.text.length > 0) {
                true
            } else {
                Toast.makeText(context!!, getText(R.string.qr_payment_enter_sum), Toast.LENGTH_SHORT).show()
                false
            }

    override fun getLayoutId(): Int = R.layout.fragment_qr_payment_data
}
