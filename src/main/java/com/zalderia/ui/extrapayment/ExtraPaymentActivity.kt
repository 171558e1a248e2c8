/*
 * Hosts the extra payment screen. It inflates the card-info layout, installs its toolbar as the
 * action bar and adds a new ExtraPaymentFragment on first creation.
 */
package com.zalderia.ui.extrapayment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.zalderia.R2
import com.zalderia.bmstest.R
import com.zalderia.helpers.addFragment
import com.zalderia.ui.activity.BaseActivity

class ExtraPaymentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_info)
        val toolbar = findViewById<Toolbar>(R2.id.defaultToolbar)
        setSupportActionBar(toolbar)
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = createFragment()
            supportFragmentManager.addFragment(fragment).commit()
        }
    }

    fun createFragment() = ExtraPaymentFragment.newInstance()

    companion object {
        fun createIntent(context: Context) =
            Intent(context, ExtraPaymentActivity::class.java)
    }
}
