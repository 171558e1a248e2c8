/*
 * Collects the phone number of a user who already has a card. Once the terms box is checked and
 * the number passes the base-class isValidPhone check, it moves on to code verification with a
 * User that holds only that number. onViewCreated renders the agreement text as HTML and applies
 * the phone mask to the input. The button listener is attached in onResume and removed in onPause,
 * so clicks are handled only while the fragment is resumed. A failed attempt shows one of two
 * plain-message dialogs, chosen by the state of the checkbox.
 */
package com.zalderia.ui.auth

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.AppCompatEditText
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.zalderia.bmstest.R
import com.zalderia.helpers.util.applyPhoneMask
import com.zalderia.popups.AlertDialogs
import com.zalderia.uimodels.User

class AuthSendPhoneNumberFragment : AuthAbstractFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val agreeText = requireView().findViewById<TextView>(R.id.authSendPhoneNumberAgreeText)
        agreeText.text = Html.fromHtml(getString(R.string.registration_agree))

        // Without LinkMovementMethod the links in the HTML agreement text would render but not
        // respond to taps.
        agreeText.movementMethod = LinkMovementMethod.getInstance()

        val phoneEditText = requireView().findViewById<AppCompatEditText>(R.id.authSendPhoneNumberText)
        phoneEditText.applyPhoneMask()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MaterialButton>(R.id.authSendPhoneNumberButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val authSendPhoneNumberCheckBox = requireView().findViewById<CheckBox>(R.id.authSendPhoneNumberCheckBox)
                // Validation runs only when the terms box is checked. The field text is then read
                // again and passed as is, with any formatting it holds, as the User's phoneNumber.
                if (authSendPhoneNumberCheckBox.isChecked) {
                    if (isValidPhone(requireView().findViewById<AppCompatEditText>(R.id.authSendPhoneNumberText).text.toString())) {
                        val userPhone = requireView().findViewById<AppCompatEditText>(R.id.authSendPhoneNumberText).text.toString()
                        ac.showFragment(AuthCheckCodeFragment.newInstance(User(phoneNumber = userPhone)), "authFragmentCheckNumber")
                        // Returning here skips the error dialogs below.
                        return
                    }
                }

                // Reached on any failure. A checked box means the number failed validation; an
                // unchecked box gets the agreement error even when the number is valid.
                if (requireView().findViewById<CheckBox>(R.id.authSendPhoneNumberCheckBox).isChecked)
                    AlertDialogs.showPlainMessage(this@AuthSendPhoneNumberFragment.activity!!, getString(R.string.error_reg_incorrect_phone))
                else
                    AlertDialogs.showPlainMessage(this@AuthSendPhoneNumberFragment.activity!!, getString(R.string.error_reg_need_to_agree))
            }
        })
    }

    override fun onPause() {
        // Clearing the listener here matches its setup in onResume, so no click reaches the
        // fragment while it is paused.
        requireView().findViewById<MaterialButton>(R.id.authSendPhoneNumberButton).setOnClickListener(null)
        super.onPause()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_auth_send_phone_number
    }

    override fun isCloseIconShown(): Boolean {
        return false
    }

    override fun getTitleRes(): Int {
        return R.string.auth_i_have_card
    }

    companion object {
        fun newInstance(): AuthSendPhoneNumberFragment {
            return AuthSendPhoneNumberFragment()
        }
    }
}
