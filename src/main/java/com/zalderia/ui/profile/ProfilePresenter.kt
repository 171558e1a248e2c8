/*
 * Loads the stored card into a ProfileView and checks the typed fields before a save.
 */
package com.zalderia.ui.profile

import android.app.Activity
import android.util.Log
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.EmailValidator
import com.zalderia.popups.AlertDialogs
import com.zalderia.staff.models.Card

class ProfilePresenter(private val view: ProfileView) {

    /**
     * Reads on the calling thread. showCard runs before updateUi, so the values are in the fields
     * before their enabled state and focus are set.
     */
    fun loadProfile() {
        val card: Card = App.getContainer().cardUseCase.getCard()
        Log.d("BMSdev_test", "bd: " + card.birthDate)
        view.showCard(card)
        view.updateUi()
    }

    /**
     * Stops at the first failing rule, shows its message in a dialog and returns false; activity
     * must be non-null whenever a rule fails.
     */
    fun validateInput(name: String, surname: String, email: String, activity: Activity?): Boolean {
        if (name.isNullOrEmpty() || surname.isNullOrEmpty() || email.isNullOrEmpty()) {
            val error = activity!!.getString(R.string.error_reg_fill)
            AlertDialogs.showPlainMessage(activity, error)
            return false
        }
        if (!EmailValidator().isValid(email)) {
            val error = activity!!.getString(R.string.error_reg_email)
            AlertDialogs.showPlainMessage(activity, error)
            return false
        }
        return true
    }

}
