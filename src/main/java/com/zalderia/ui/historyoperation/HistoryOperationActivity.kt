/*
 * Hosts the operation-history screen as a single-frame activity whose only content is the fragment
 * created below.
 */
package com.zalderia.ui.historyoperation

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.zalderia.ui.activity.BaseSingleFrameActivity

class HistoryOperationActivity : BaseSingleFrameActivity() {

    override fun createFragment(): Fragment {
        return HistoryOperationFragment.create()
    }

    companion object{
        /**
         * Carries no extras, because the fragment loads everything it shows by itself.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, HistoryOperationActivity::class.java)
        }
    }

}
