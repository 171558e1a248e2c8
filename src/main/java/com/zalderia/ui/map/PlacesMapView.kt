/*
 * What the map presenter can ask of the screen, beyond the loading calls of LoadingContract: show
 * the user's location or the places, or prompt for location.
 */
package com.zalderia.ui.map

import com.zalderia.staff.models.Place
import com.zalderia.staff.models.UserLocation
import com.zalderia.ui.contract.LoadingContract

/**
 * Contract for the map screen; a null user location may be passed to showUserLocation.
 */
interface PlacesMapView: LoadingContract {
    fun showUserLocation(userLocation: UserLocation?)
    fun showPlaces(places: List<Place>)
    fun showLocationPrompt()
    fun onFragmentReady()
}
