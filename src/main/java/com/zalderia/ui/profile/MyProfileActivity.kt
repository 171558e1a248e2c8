/*
 * Hands a new ProfileFragment to its BaseSingleFrameActivity base, where the fragment treats this
 * non-MainActivity host as a screen with a back icon.
 */
package com.zalderia.ui.profile

import android.support.v4.app.Fragment
import com.zalderia.ui.activity.BaseSingleFrameActivity

class MyProfileActivity: BaseSingleFrameActivity() {

    override fun createFragment(): Fragment = createProfileFragment()

    fun createProfileFragment(): ProfileFragment {
        return ProfileFragment.create()
    }

    companion object {
    }

}
