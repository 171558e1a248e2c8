/*
 * Shows a BarcodeFragment inside the base toolbar activity, under the barcode title. newIntent
 * builds the launch intent.
 */
package com.zalderia.ui.barcode

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import com.zalderia.bmstest.R
import com.zalderia.ui.activity.BaseToolbarActivity

class BarcodeActivity : BaseToolbarActivity() {
    override fun createFragment(): BarcodeFragment {
        return BarcodeFragment.newInstance()
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, BarcodeActivity::class.java)
    }

    /**
     * The toolbar home button finishes this activity; all other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getTitleRes() = R.string.barcode_title
}
