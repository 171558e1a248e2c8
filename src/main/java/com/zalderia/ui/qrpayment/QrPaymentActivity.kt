/*
 * Hosts the QR payment flow in a single frame. It starts on the scanner fragment, and
 * showInputFragment swaps in the payment data screen. Back navigation depends on which fragment is
 * in the container. The confirmation screen ends the activity at once, while other screens pop the
 * fragment back stack and use the default back handling only when the stack is empty.
 */
package com.zalderia.ui.qrpayment

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.MenuItem
import com.zalderia.bmstest.R
import com.zalderia.helpers.replaceFragment
import com.zalderia.ui.activity.BaseSingleFrameActivity
import com.zalderia.ui.qrpayment.confirmation.ConfirmationFragment
import com.zalderia.ui.qrpayment.step.PaymentDataFragment
import com.zalderia.ui.qrpayment.scanner.ScannerFragment

class QrPaymentActivity : BaseSingleFrameActivity() {
    override fun createFragment(): Fragment {
        return createScannerFragment()
    }

    fun createScannerFragment(): ScannerFragment {
        return ScannerFragment.newInstance()
    }

    fun showInputFragment() {
        supportFragmentManager.replaceFragment(PaymentDataFragment()).commit()
    }

    /**
     * Returns true for every item, so items other than home are also reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onBackPressed() {
        // Looks at the fragment now in flContainer, so the choice follows the visible screen and
        // not the back stack depth.
        when (supportFragmentManager.findFragmentById(R.id.flContainer)) {
            is ConfirmationFragment -> finish()

            else -> {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent =
                Intent(context, QrPaymentActivity::class.java)
    }
}
