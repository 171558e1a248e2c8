/*
 * Callbacks a presenter uses to drive the card menu: show the item list or an error, open a link
 * with or without a title, move to one of the app's sections, or open sign-in.
 */
package com.zalderia.ui.cardmenu

import com.zalderia.ui.widgets.ListItemData

/**
 * The screen that shows the card menu and opens what its entries lead to.
 */
interface CardMenuView {
    fun showError(message: String)
    fun showItems(tabItems: List<ListItemData>)
    fun openLink(linkUrl: String)
    fun openTitledLink(title: String, url: String)
    fun showMain()
    fun showPlaces(qr: Boolean)
    fun showPlacesMap(overview: Boolean)
    fun showProfile()
    fun showNews()
    fun showHistory()
    fun showBooking()
    fun showExtraPayment()
    fun showDelivery()
    fun showAbout()
    fun showInvite()
    fun showCashback()
    fun showSettings()
    fun showBarcode()
    fun showEpay()
    fun openAuthActivity()
}
