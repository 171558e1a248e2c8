/*
 * Backs a RecyclerView with its own list of places, inflating one address row per place and
 * passing the shared selection listener to every holder.
 */
package com.zalderia.ui.separatenews.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalderia.bmstest.R
import com.zalderia.helpers.PlaceSelectionListener
import com.zalderia.staff.models.Place
import com.zalderia.ui.separatenews.adapter.holder.PlaceViewHolder

class PlacesAdapter(private val listener: PlaceSelectionListener) :
    RecyclerView.Adapter<PlaceViewHolder>() {

    private val places: MutableList<Place> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_separatenews_place, parent, false)

        return PlaceViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        holder.bind(places[position])
    }

    override fun getItemCount(): Int = places.size

    /**
     * Replaces the whole list with the given entries and redraws every row, since no finer change
     * notice is sent; later changes to placesList are not seen.
     */
    fun setPlaces(placesList: List<Place>) {
        if (places.isNotEmpty()) {
            places.clear()
        }
        places.addAll(placesList)
        notifyDataSetChanged()
    }
}
