/*
 * Loads places for an addresses screen, groups them into category names and filters them by a
 * search key. getData reuses the cached sorted places unless they are empty or a refresh is
 * requested, does the work off the main thread, then returns to the main thread to update the
 * view. filterPlaces works on a list the caller passes in.
 */
package com.zalderia.ui.addresses

import android.content.Context
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.staff.models.Place
import com.zalderia.usecases.exception.UCException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddressesPresenter(private val view: AddressesView, val context: Context) {

    fun getData(refresh: Boolean) {

        // This is read before the coroutine starts, and is replaced inside it only when it is
        // empty or refresh is true.
        var places = App.getContainer().placeUseCase.sortedPlaces

        GlobalScope.launch(Dispatchers.Main) {
            view.showLoading()
            withContext(Dispatchers.Default) {
                if (places.isEmpty() || refresh) {
                    places = loadData()
                }

                // Сгруппировать до категорий (текстом)
                val categories = mutableListOf<String>()
                // The "all" entry always sits at index 0, so the view's first category stands for
                // every place.
                categories.add(0, context.getString(R.string.addresses_category_all))

                // Заполнить уникальные непустые категории
                val categoryPlaces = places.distinctBy { it.categoryName }
                categoryPlaces.forEach {
                    if (!it.categoryName.equals(""))
                        categories.add(it.categoryName!!)
                }

                withContext(Dispatchers.Main) {
                    view.showPlacesByCategory(categories, places)
                    view.hideLoading()
                }

            }
        }
    }

    /**
     * On a UCException the error is shown on the main thread, but the cached sorted places are
     * still returned, even if they are stale or empty.
     */
    private suspend fun loadData(): List<Place> {
        try {
            App.getContainer().placeUseCase.refreshPlaces(true)
            App.getContainer().placeUseCase.saveUserLocation()
        } catch (e: UCException) {
            withContext(Dispatchers.Main) {
                view.showError()
            }
        }

        return App.getContainer().placeUseCase.sortedPlaces
    }

    fun filterPlaces(key: String, placesList: List<Place>) {

        // An empty key passes the whole list through unchanged.
        if (key.isEmpty()) {
            view.showFilteredPlaces(key, placesList)
        } else {
            val filtered = mutableListOf<Place>()
            // Case-insensitive substring match on the title or the short address; a null title
            // makes the !! throw.
            placesList.forEach {
                // Проверка по заголовку
                if (it.title!!.toLowerCase().contains(key.toLowerCase())
                // Проверка по адресу
                    || it.addressTextShort.toLowerCase().contains(key.toLowerCase())
                )
                    filtered.add(it)

            }

            view.showFilteredPlaces(key, filtered)
        }
    }
}
