/*
 * Lets the parent fragment push a keyed place list into one category page.
 */
package com.zalderia.ui.addresses

import com.zalderia.staff.models.Place

interface AddressesChildView {
    fun showPlaces(key: String, places: List<Place>)
}
