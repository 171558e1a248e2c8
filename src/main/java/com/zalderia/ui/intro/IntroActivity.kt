/*
 * Hosts the intro screen as its single fragment, built by IntroFragment.create.
 */
package com.zalderia.ui.intro

import android.support.v4.app.Fragment
import com.zalderia.ui.activity.BaseSingleFrameActivity

class IntroActivity : BaseSingleFrameActivity() {

    override fun createFragment(): Fragment {
        return IntroFragment.create()
    }

}
