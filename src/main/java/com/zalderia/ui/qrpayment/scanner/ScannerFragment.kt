/*
 * The scanner step of the QR payment. Once the view exists it sets up the toolbar. When a code is
 * reported, it keeps the code and asks the hosting QrPaymentActivity to show the input step.
 */
package com.zalderia.ui.qrpayment.scanner

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.ui.qrpayment.QrPaymentActivity
import kotlinx.android.synthetic.main.fragment_qr_scanner.*

/**
 * First step of the QR payment: the cashier's QR code is read by the camera, then the sum is
 * entered. The camera is a device; what it reads arrives through onCodeScanned.
 */
class ScannerFragment : BaseFragment() {
    companion object {
        fun newInstance(): ScannerFragment = ScannerFragment()
    }

    // Read-only from outside, set only by onCodeScanned, and null until then.
    var code: String? = null
        private set

    override fun getLayoutId(): Int = R.layout.fragment_qr_scanner

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivityToolbarSetup.setupToolbar(activity as AppCompatActivity, R.string.qr_payment_data_title, R.drawable.ic_back, defaultToolbar)
    }

    fun onCodeScanned(code: String) {
        // The code is stored before the switch so it is already in place when the next step shows.
        // The fragment must be hosted by QrPaymentActivity, or the cast throws.
        this.code = code
        (activity as QrPaymentActivity).showInputFragment()
    }
}
