/*
 * Collects a first name, phone number and agreement checkbox for a User passed in through the
 * arguments bundle, then hands the updated User to AuthCheckCodeFragment. onCreate reads the User
 * before any view or title work, since getTitleRes and onViewCreated both depend on it. The fields
 * are prefilled in onViewCreated. The button listener is attached in onResume and removed in
 * onPause, so it only reacts while the fragment is resumed. A true marketingConsent switches both
 * the title and the info banner text.
 */
package com.zalderia.ui.auth

import android.content.Context
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatEditText
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.TextView
import com.zalderia.bmstest.R
import com.zalderia.helpers.PhoneNumberHelper
import com.zalderia.helpers.util.applyPhoneMask
import com.zalderia.popups.AlertDialogs
import com.zalderia.uimodels.User

class CreateCardFragment : AuthAbstractFragment() {

    lateinit var user: User

    companion object {
        /**
         * Stores the User as a Parcelable under USER_DATA so that onCreate can read it back,
         * including after the fragment is recreated.
         */
        fun newInstance(user: User) = CreateCardFragment().apply {
            arguments = Bundle().apply {
                putParcelable(USER_DATA, user)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_auth_create_card
    override fun isCloseIconShown() = false
    override fun getTitleRes(): Int {
        // Reads user, so it only works after onCreate has assigned it. Consent true gives
        // auth_i_have_card and false gives the create-card title.
        return if (user.marketingConsent) R.string.auth_i_have_card else R.string.auth_create_card_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The !! throws if the fragment was built without newInstance, because no User is stored
        // in that case.
        user = arguments?.getParcelable(USER_DATA)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextInputEditText>(R.id.authCreateCardNameText).setText(user.firstName)
        val phoneEditText = requireView().findViewById<AppCompatEditText>(R.id.authCreateCardPhoneNumberText)
        phoneEditText.setText(
                PhoneNumberHelper.parsePhoneNumber(user.phoneNumber).phoneNumber
        )
        phoneEditText.applyPhoneMask()
        // Without consent, the view's current text is written back to it, so the layout's default
        // text stays.
        requireView().findViewById<TextView>(R.id.authInfoText).text =
                if (user.marketingConsent) resources.getString(R.string.auth_create_card_banner_plastic)
                else requireView().findViewById<TextView>(R.id.authInfoText).text
        requireView().findViewById<TextView>(R.id.authCreateCardAgreeText).apply {
            // The agreement string holds HTML, and LinkMovementMethod makes its links tappable.
            text = Html.fromHtml(getString(R.string.registration_agree))
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<MaterialButton>(R.id.authCreateCardGetCodeButton).setOnClickListener {
            // Clearing focus and hiding the soft keyboard happen before any validation, so they
            // run even when a check fails.
            val activity = activity!!
            val focusedView = activity.currentFocus
            if (focusedView != null) {
                focusedView.clearFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
            }

            val nameEditText = requireView().findViewById<TextInputEditText>(R.id.authCreateCardNameText)
            // Only an exactly empty name is rejected, so a name made of spaces passes. The checks
            // run in the order name, agreement, phone, and the first failure shows its message and
            // ends the click.
            if (nameEditText.text.toString() == "") {
                AlertDialogs.showPlainMessage(activity, getString(R.string.error_reg_fill))
                return@setOnClickListener
            }

            val checkBox = requireView().findViewById<CheckBox>(R.id.authCreateCardAgreeCheckBox)
            if (!checkBox.isChecked) {
                AlertDialogs.showPlainMessage(activity, getString(R.string.error_reg_need_to_agree))
                return@setOnClickListener
            }

            val phoneEditText = requireView().findViewById<AppCompatEditText>(R.id.authCreateCardPhoneNumberText)
            if (!isValidPhone(phoneEditText.text.toString())) {
                AlertDialogs.showPlainMessage(activity, getString(R.string.error_reg_incorrect_phone))
                return@setOnClickListener
            }

            val fragment = AuthCheckCodeFragment.newInstance(
                    user.apply {
                        this.phoneNumber = phoneEditText.text.toString()
                        this.firstName = nameEditText.text.toString()
                    }
            )
            ac.showFragment(fragment, "authFragmentCheckNumber")
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume so that a click cannot run while the fragment is paused.
        requireView().findViewById<MaterialButton>(R.id.authCreateCardGetCodeButton).setOnClickListener(null)
    }

}
