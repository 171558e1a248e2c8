/*
 * Hosts the card info screen: the base single-frame activity takes its fragment from
 * createFragment, while onCreate inflates the activity layout and installs its toolbar as the
 * action bar.
 */
package com.zalderia.ui.cardinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalderia.bmstest.R
import com.zalderia.ui.activity.BaseSingleFrameActivity
import kotlinx.android.synthetic.main.activity_card_info.*

class CardInfoActivity : BaseSingleFrameActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, CardInfoActivity::class.java)
    }

    override fun createFragment(): CardInfoFragment {
        return CardInfoFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_info)

        // This must come after setContentView, because defaultToolbar is looked up in the layout
        // just set.
        setSupportActionBar(defaultToolbar)
    }
}
