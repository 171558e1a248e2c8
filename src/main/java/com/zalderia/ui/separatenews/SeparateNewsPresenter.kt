/*
 * Loads places off the main thread, syncing them first when the place use case requires it, then
 * keeps those whose id is in a news item's point list and shows them on the main thread; refresh
 * only clears the view.
 */
package com.zalderia.ui.separatenews

import com.zalderia.App
import com.zalderia.staff.models.NewsItem
import com.zalderia.staff.models.Place
import com.zalderia.usecases.exception.UCException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeparateNewsPresenter(val view: SeparateNewsView) {
    fun getPlaces(newsItem: NewsItem): Job? {
        // Without a point list nothing is launched and null is returned.
        val pointList = newsItem.pointList ?: return null

        return GlobalScope.launch(Dispatchers.Default) {
            val placeList = loadPlaces()

            withContext(Dispatchers.Main) {
                val filteredPlaces: MutableList<Place> = ArrayList()

                placeList.forEach {
                    // Ids are compared as text, so place id 7 matches entry "7".
                    if (pointList.contains(it.id.toString())) {
                        filteredPlaces.add(it)
                    }
                }

                view.showPlaces(filteredPlaces)
            }
        }
    }

    fun refresh() {
        view.showEmpty()
    }

    private fun loadPlaces(): List<Place> {
        try {
            if (App.getContainer().placeUseCase.isSyncRequired(
                    false)) {
                App.getContainer().placeUseCase.fetchPlaces()
            }
        } catch (exc: UCException) {
            // A failed update falls back to the places already stored locally
        }

        return App.getContainer().placeUseCase.sortedPlaces
    }
}
