/*
 * Shows the final card screen for the User from its arguments, resets the card widget and offers a
 * button that opens AuthProfileFragment with the same User. The toolbar is set up with the start
 * title only when the User's first name is empty or the card use case reports an active card. The
 * home menu item acts as back.
 */
package com.zalderia.ui.auth

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.ui.widgets.CardWidget
import com.zalderia.uimodels.User

class FinishCardFragment : AuthAbstractFragment() {

    lateinit var user: User

    override fun getLayoutId() = R.layout.fragment_auth_finish
    override fun getTitleRes() = R.string.auth_start_title
    override fun isCloseIconShown() = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        user = arguments!!.getParcelable(USER_DATA)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates fragment_auth_finish, the same layout that getLayoutId names.
        return inflater.inflate(R.layout.fragment_auth_finish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CardWidget>(R.id.authFinishCardWidget).resetCard()

        requireView().findViewById<MaterialButton>(R.id.authFinishOpenProfileButton).setOnClickListener {
            ac.showFragment(AuthProfileFragment.newInstance(user), "authFragmentProfile")
        }

        // Either condition alone is enough. A non-empty name with no active card skips this call.
        if (user.firstName == "" || App.getContainer().cardUseCase.hasActiveCard()) {
            ActivityToolbarSetup.setupToolbar(ac, getTitleRes(), null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The !! throws on a null item. Any id other than home returns false, so other handlers
        // may process it.
        when (item!!.itemId) {
            android.R.id.home -> {
                ac.onBackPressed()
                return true
            }
        }
        return false
    }

    companion object {
        fun newInstance(user: User) = FinishCardFragment().apply {
            arguments = Bundle().apply {
                putParcelable(USER_DATA, user)
            }
        }
    }
}
