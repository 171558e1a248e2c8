/*
 * Base activity that shows a single-frame layout and adds the fragment from createFragment on
 * first creation only.
 */
package com.zalderia.ui.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import com.zalderia.bmstest.R
import com.zalderia.helpers.addFragment

abstract class BaseSingleFrameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_frame)
        // On recreation the restored fragment is already there, so adding again would duplicate
        // it.
        if (savedInstanceState == null) {
            supportFragmentManager.addFragment(createFragment()).commit()
        }
    }

    abstract fun createFragment(): Fragment

}
