/*
 * Connects the map view to the place use case taken from the app container on each call. Place
 * loading either refreshes from the use case off the main thread while a loading indicator shows,
 * or shows the sorted places it already holds. The location methods resolve a position and pass it
 * to the view as a user location.
 */
package com.zalderia.ui.map

import android.content.Context
import com.zalderia.App
import com.zalderia.staff.models.PlaceUnit
import com.zalderia.staff.models.UserLocation
import com.zalderia.usecases.exception.UCException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MapPresenter(val view: PlacesMapView, private val context: Context) {

    fun loadPlaces() {
        val container = App.getContainer()
        if (container.placeUseCase.isSyncRequired(false)) {
            // Runs on the main thread so the view calls stay on the UI thread; only the refresh is
            // moved to the IO dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    view.showLoading()
                    val places = withContext(Dispatchers.IO) {
                        container.placeUseCase.refreshPlaces(true)
                    }
                    view.hideLoading()
                    withContext(Dispatchers.Main) {
                        view.showPlaces(places)
                    }
                } catch (e: UCException) {
                    withContext(Dispatchers.Main) {
                        view.hideLoading()
                        view.onFragmentReady()
                    }
                }
            }
        } else {
            // When no sync is needed, the sorted places are read and shown at once on the calling
            // thread.
            val placeUseCase = container.placeUseCase
            val places = placeUseCase.sortedPlaces
            view.showPlaces(places)
        }
    }

    fun showCurrentLocation() {
        val container = App.getContainer()
        val placeUseCase = container.placeUseCase
        val location = placeUseCase.userLocation

        if (location == null) {
            // Location not resolved
            val latLng = placeUseCase.resolveLocation(context, location)
            view.showUserLocation(UserLocation(latLng.latitude, latLng.longitude))
        } else {
            // With a stored location, it is saved first and then read back from the use case for
            // the view.
            placeUseCase.saveUserLocation()
            view.showUserLocation(placeUseCase.userLocation)
        }
    }

    /**
     * Unlike showCurrentLocation, this always resolves, whether or not a location is stored.
     */
    fun showDefaultLocation() {
        val container = App.getContainer()
        val placeUseCase = container.placeUseCase
        val location = placeUseCase.userLocation
        val userLoc = placeUseCase.resolveLocation(context, location)
        view.showUserLocation(UserLocation(userLoc.latitude, userLoc.longitude))
    }

    fun requestLocationIfNeeded() {
        val container = App.getContainer()
        val placeUseCase = container.placeUseCase
        if (placeUseCase.hasCachedPlaces())
            view.showLocationPrompt()
    }

    fun setCacheEnabled(enabled: Boolean) {
        val container = App.getContainer()
        container.placeUseCase.updateSettings(enabled)
    }

    fun getPlaceUnits(id: Int): List<PlaceUnit> {
        val container = App.getContainer()
        val placeUseCase = container.placeUseCase
        return placeUseCase.getPlaceUnits(id)
    }

}
