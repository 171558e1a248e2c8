/*
 * Base for every auth step screen. In onCreate it turns on the options menu and stores the host
 * AuthActivity. Once the view exists, it sets the toolbar from the subclass's title and
 * close-or-back choice. Pressing Home hands off to the activity's back handling.
 */
package com.zalderia.ui.auth

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.MenuItem
import android.view.View
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.ui.base.fragment.BaseFragment

/** Argument key of the User handed from one auth step to the next. */
const val USER_DATA = "userData"

abstract class AuthAbstractFragment : BaseFragment() {

    /**
     * Set in onCreate. Reading it earlier throws, and the cast there fails if the fragment sits in
     * any other activity.
     */
    lateinit var ac: AuthActivity

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        ac = getActivity() as AuthActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreate, so ac is already set when the toolbar is set up.
        ActivityToolbarSetup.setupToolbar(ac, getTitleRes(), getNavigationIconRes(isCloseIconShown()))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The !! throws if a null item is passed. Any item other than Home is left unhandled.
        when (item!!.itemId) {
            android.R.id.home -> {
                ac.onBackPressed()
                return true
            }
        }
        return false
    }

    @DrawableRes
    private fun getNavigationIconRes(isClose: Boolean) = if (isClose) R.drawable.ic_close else R.drawable.ic_back

    /**
     * Only the digit count matters, so phone numbers with any spacing or punctuation pass when
     * exactly 11 characters come back from APIClient.digitsOnly.
     */
    fun isValidPhone(phone: String): Boolean {
        val phoneClear = APIClient.digitsOnly(phone)
        return phoneClear.length == 11
    }

    @StringRes
    abstract fun getTitleRes(): Int

    abstract fun isCloseIconShown(): Boolean

}
