/*
 * Shows the final confirmation screen with a confirmation title and a close icon in its toolbar.
 * In QrPaymentActivity, back from this screen finishes the activity instead of returning to the
 * payment form.
 */
package com.zalderia.ui.qrpayment.confirmation

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.ui.base.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_qr_confirmation.*

class ConfirmationFragment: BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivityToolbarSetup.setupToolbar(
                activity as AppCompatActivity,
                R.string.confirmation,
                R.drawable.ic_close,
                defaultToolbar
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_qr_confirmation
}
