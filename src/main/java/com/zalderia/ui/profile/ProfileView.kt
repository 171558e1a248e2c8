/*
 * Callbacks that ProfilePresenter uses to fill and refresh the profile screen.
 */
package com.zalderia.ui.profile

import com.zalderia.staff.models.Card

interface ProfileView {

    fun showCard (card: Card)
    fun updateUi ()
}
