/*
 * Keeps its own list of places and the current highlight key, and passes both to AddressViewHolder
 * for each row. Every holder is created with the same two listeners. setPlaces is the only way to
 * change the data, and each call redraws the whole list.
 */
package com.zalderia.ui.addresses2

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalderia.bmstest.R
import com.zalderia.helpers.PlaceSelectionListener
import com.zalderia.helpers.TextSelectionListener
import com.zalderia.staff.models.Place
import com.zalderia.ui.addresses.holders.AddressViewHolder

class AddressListAdapter(private val addressListener: PlaceSelectionListener, private val phoneIconListener: TextSelectionListener) :
    RecyclerView.Adapter<AddressViewHolder>() {

    /**
     * Filled by copying the caller's list, so later changes to that list do not show until
     * setPlaces is called again.
     */
    private val places = ArrayList<Place>()
    /**
     * Empty until setPlaces is called; an empty key marks nothing.
     */
    private var highlightKey = ""

    override fun getItemCount(): Int {
        return places.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_addresses_viewholder, parent, false)

        return AddressViewHolder(parent.context, view, addressListener, phoneIconListener)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.bind(places[position], highlightKey)
    }

    // Replaces the shown places; highlightKey is marked in each title and address
    fun setPlaces(highlightKey: String, list: List<Place>) {
        if (places.isNotEmpty()) {
            places.clear()
        }
        this.highlightKey = highlightKey
        places.addAll(list)
        // A full refresh is needed because the key may change too, and every visible row must then
        // be bound again.
        notifyDataSetChanged()
    }
}
