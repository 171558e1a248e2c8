/*
 * Screen callbacks the presenter invokes, along with the loading show/hide inherited from
 * LoadingContract.
 */
package com.zalderia.ui.addresses

import com.zalderia.staff.models.Place
import com.zalderia.ui.contract.LoadingContract

interface AddressesView : LoadingContract {
    fun showError()
    fun showPlacesByCategory(categories: List<String>, places: List<Place>)
    fun showFilteredPlaces(key: String, places: List<Place>)
}
