/*
 * Callbacks the presenter uses to show a place list or nothing.
 */
package com.zalderia.ui.separatenews

import com.zalderia.staff.models.Place

interface SeparateNewsView {
    fun showPlaces(places: List<Place>)
    fun showEmpty()
}
