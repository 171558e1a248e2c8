/*
 * Turns the registry's tab list into menu content and routes a tapped entry to the matching screen
 * on the view. load fetches the entries from ModuleRegistry and either hands them to the view or
 * shows the init error when there are none. onItemSelected dispatches on the entry's type, and
 * in-app actions are matched by module id. Two ids first check the stored client credentials and
 * fall back to profile or auth when no phone is saved.
 */
package com.zalderia.ui.cardmenu

import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ModuleRegistry
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.ui.widgets.ListItemData

class CardMenuPresenter(private val view: CardMenuView) {
    /**
     * Computed on every read, so load queries the registry twice. An empty list is treated as
     * failed initialisation.
     */
    private val items: List<ListItemData>
        get() = ModuleRegistry.getAllTabs()

    fun load() {
        if (items.isEmpty()) {
            view.showError(App.getAppContext().getString(R.string.error_init))
        } else {
            view.showItems(items)
        }
    }

    fun onItemSelected(item: ListItemData) {
        // type picks the kind of entry: 0 is an in-app action, 1 a plain link, 2 a titled
        // link. Any other value does nothing.
        when (item.type) {
            0 -> handleAction(item)
            1 -> openLink(item)
            2 -> openTitledLink(item)
        }
    }

    private fun openLink(item: ListItemData) {
        val url = item.linkUrl
        view.openLink(url)
    }

    private fun openTitledLink(item: ListItemData) {
        val title = item.title
        val url = item.linkUrl
        view.openTitledLink(title, url)
    }

    private fun handleAction(item: ListItemData) {
        val id = item.moduleId
        when {
            // Ids are compared in order and the first match wins. An id that matches none falls to
            // the empty else branch.
            id == ModuleRegistry.mainId -> view.showMain()
            id == ModuleRegistry.placesId -> view.showPlaces(false)
            id == ModuleRegistry.placesMapId -> view.showPlacesMap(false)
            id == ModuleRegistry.profileId -> view.showProfile()
            id == ModuleRegistry.newsId -> view.showNews()
            id == ModuleRegistry.historyId -> view.showHistory()
            id == ModuleRegistry.bookingId -> view.showBooking()
            id == ModuleRegistry.extraPaymentId -> view.showExtraPayment()
            id == ModuleRegistry.deliveryId -> view.showDelivery()
            id == ModuleRegistry.aboutId -> view.showAbout()
            id == ModuleRegistry.referId -> view.showInvite()
            id == ModuleRegistry.cashbackId -> view.showCashback()
            id == ModuleRegistry.settingsId -> view.showSettings()
            // The barcode needs a saved phone. Without one, the profile screen is shown instead.
            id == ModuleRegistry.myCardId -> {
                val clientInfo = APIClient.loadCredentials(App.getAppContext())
                if (!StringUtils.isNullOrEmpty(clientInfo.phone)) {
                    view.showBarcode()
                } else {
                    view.showProfile()
                }
            }
            // Same phone check as above, but a missing phone leads to the auth activity rather
            // than the profile.
            id == ModuleRegistry.epayId -> {
                val clientInfo = APIClient.loadCredentials(App.getAppContext())
                if (!StringUtils.isNullOrEmpty(clientInfo.phone)) {
                    view.showEpay()
                } else {
                    view.openAuthActivity()
                }
            }
            else -> {}
        }
    }
}
