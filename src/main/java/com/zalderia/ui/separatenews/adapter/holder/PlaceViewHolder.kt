/*
 * Shows one place's address text and reports the place to the listener when its address area is
 * tapped.
 */
package com.zalderia.ui.separatenews.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalderia.helpers.PlaceSelectionListener
import com.zalderia.staff.models.Place
import kotlinx.android.synthetic.main.item_separatenews_place.view.*

class PlaceViewHolder(itemView: View, val listener: PlaceSelectionListener): RecyclerView.ViewHolder(itemView){
    fun bind(place: Place) {
        // Set on every bind, so a reused holder reports its current place.
        itemView.placeAddressLayout.setOnClickListener {
            listener.onPlaceSelected(place)
        }
        itemView.placeAddress.text = place.addressText
    }
}
