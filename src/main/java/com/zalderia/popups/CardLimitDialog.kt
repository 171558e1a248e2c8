/*
 * Shows a dialog that edits a bank card's spending limit and its paid state. The seek bar and the
 * text field are kept in step through a fixed scale of maxSum over maxProgress. On confirm, the
 * card is fetched from the app container, its limit and binding state are overwritten, and
 * changeCardConfig is called. The listener's onSubmitStarted and onSubmitFinished bracket that
 * request. The dialog closes on success, or right away when there is no card.
 */
package com.zalderia.popups

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SeekBar

import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ThemeColors
import com.zalderia.staff.helpers.ResultCallback
import com.zalderia.staff.models.BankCard
import com.zalderia.usecases.api.Refreshable
import kotlinx.android.synthetic.main.popup_config_card.*

@SuppressLint("ValidFragment")
class CardLimitDialog(private var paid: Boolean,
                      private var limitAmount: Int,
                      private var listener: SuccessListener
) : DialogFragment() {

    // Used when the system restores the dialog: its listener is lost then, so onCreate closes it.
    constructor() : this(false, -1, object : SuccessListener {
        override fun onSubmitStarted() {}
        override fun onSubmitFinished() {}
    })

    // a limit of -1 means no limit is set
    private var limitEnabled = (limitAmount != -1)
    // One seek bar step equals maxSum / maxProgress = 100 of the sum, so 2500 maps to progress 25
    // and back.
    val maxSum = 10000L
    val maxProgress = 100

    interface SuccessListener {
        fun onSubmitStarted()
        fun onSubmitFinished()
    }

    fun showDialog(activity: FragmentActivity) {
        show(activity.supportFragmentManager, CardLimitDialog::class.java.simpleName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullWidthDialog)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be requested before content is added to the dialog window, which
        // is why it happens here before inflating.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.popup_config_card, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
    }

    private fun setupViews() {
        val themeColors = ThemeColors(context)

        view?.setBackgroundColor(resources.getColor(R.color.app_gray))
        themeColors.applyTextFieldStyle(sumEdit)

        expandedLimit.headerLayout.setOnTouchListener(null)
        // Stretches the first child of the expandable content to full width and re-lays it out so
        // the new width applies.
        expandedLimit.contentLayout.getChildAt(0).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        expandedLimit.contentLayout.getChildAt(0).requestLayout()

        checkLimit.isChecked = limitEnabled
        checkPaid.isChecked = paid
        if (limitEnabled) {
            expandedLimit.show()
            sumEdit.setText(limitAmount.toString())
            // The product is Int times Int, then divided by the Long maxSum. For 2500 this gives
            // 2500 * 100 / 10000 = 25.
            limitBar.progress = (limitAmount * maxProgress / maxSum).toInt()
        }
    }

    private fun setupListeners() {
        // This and the checkbox handler below do the same thing: flip the flag, mirror it on the
        // checkbox, and toggle the panel by its current opened state.
        expandedLimit.setOnClickListener {
            limitEnabled = !limitEnabled
            checkLimit.isChecked = limitEnabled
            activity!!.runOnUiThread {
                if (expandedLimit.isOpened)
                    expandedLimit.hide()
                else
                    expandedLimit.show()
            }
        }

        checkLimit.setOnClickListener {
            limitEnabled = !limitEnabled
            // The checkbox has already toggled itself on click. Setting it from the flag makes the
            // flag decide what it shows.
            checkLimit.isChecked = limitEnabled
            activity!!.runOnUiThread {
                if (expandedLimit.isOpened)
                    expandedLimit.hide()
                else
                    expandedLimit.show()
            }
        }

        confirm.setOnClickListener {
            App.getContainer().bankCardManager.getBankCard()?.let { bankCard ->
                listener.onSubmitStarted()
                val sum: Int
                // An enabled limit with an empty field is sent as -1, the same value as a disabled
                // limit.
                if (limitEnabled) {
                    sum = if (sumEdit.text.toString() != "") sumEdit.text
                        .toString()
                        .toInt()
                    else
                        -1
                } else {
                    sum = -1
                }

                // The card object is changed in place before the request. Both the limit and the
                // state are written even if neither was edited.
                bankCard.limit = sum
                bankCard.bindingState =
                    if (checkPaid.isChecked)
                        BankCard.BankCardState.ACTIVE
                    else
                        BankCard.BankCardState.INACTIVE
                // On success, the listener is told and the dialog closes. On failure, the listener
                // is told and a message with the server code and text appears, but the dialog
                // stays open for another try.
                App.getContainer().bankCardManager.changeCardConfig(
                    bankCard,
                    Refreshable {
                        listener.onSubmitFinished()
                        dismiss()
                    },
                    ResultCallback { code, message ->
                        listener.onSubmitFinished()
                        AlertDialogs.showPlainMessage(
                            context!!, String.format(getString(R.string.error_server), code, message)
                        )
                    })
            } ?: run {
                // With no card, the dialog closes without calling either listener method.
                dismiss()
            }
        }

        limitBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags write the text. Progress set from the text watcher does not
                // rewrite the field, so the two listeners do not feed each other. Progress 37
                // writes 3700.
                if (fromUser) {
                    sumEdit.setText((progress * maxSum / maxProgress).toString())
                }
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })

        sumEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // An empty field counts as 0, which moves the bar to the start.
                val value = if (editable.toString() != "") editable.toString().toInt() else 0
                // Values of 10000 or more leave the bar where it is.
                if (value < maxSum)
                    limitBar.progress = (value * maxProgress / maxSum).toInt()
            }
        })
    }

}
