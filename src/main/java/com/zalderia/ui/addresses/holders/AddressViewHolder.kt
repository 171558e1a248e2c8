/*
 * Fills one list row from a Place: the title and short address get the search key colored, the
 * bonus percentage and distance are formatted, and taps on the row and on the call icon go to the
 * two listeners given to the constructor. The constructor's context is kept only so highlightMatch
 * can look up the highlight color. The distance uses the kilometers format above 1000 and the
 * meters format otherwise, and is hidden above 1000000.
 */
package com.zalderia.ui.addresses.holders

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalderia.bmstest.R
import com.zalderia.helpers.PlaceSelectionListener
import com.zalderia.helpers.TextSelectionListener
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.showView
import com.zalderia.staff.models.Place
import kotlin.math.roundToInt

class AddressViewHolder(private val context: Context, itemView: View, private val addressListener: PlaceSelectionListener,
                        private val phoneIconListener: TextSelectionListener) : RecyclerView.ViewHolder(itemView) {

    /**
     * Sets every view and listener on each call, because a recycled holder still shows the
     * previous place's text and click handlers.
     */
    fun bind(place: Place, highlightKey: String) {
        val title = itemView.findViewById<TextView>(R.id.addressesPlaceName)
        // Place.title must be non-null here; a null title throws.
        title.text = highlightMatch(place.title!!, highlightKey)
        val address = itemView.findViewById<TextView>(R.id.addressesPlaceAddress)
        address.text = highlightMatch(place.addressTextShort, highlightKey)

        val bonus = itemView.findViewById<TextView>(R.id.addressesPlaceBonus)
        bonus.text = itemView.context.getString(R.string.addresses_place_bonus, "${place.currentBonusInt}%")

        val distance = itemView.findViewById<TextView>(R.id.addressesRadiusText)
        // Example: distance 2500.0 passes 2.5 to the kilometers format, while 640.6 rounds to 641
        // for the meters format; exactly 1000 still goes to meters.
        distance.text = if (place.distance > 1000) {
            String.format(itemView.context.getString(R.string.kilometers), place.distance / 1000)
        } else {
            String.format(itemView.context.getString(R.string.meters), place.distance.roundToInt())
        }

        // Distances above 1000 km are not shown; a reused holder shows its distance again first
        distance.showView()
        if (place.distance > 1000000) {
            distance.hideView()
        }

        // Listeners are replaced on each bind so that they capture the place now shown.
        itemView.setOnClickListener { addressListener.onPlaceSelected(place) }
        itemView.findViewById<ImageView>(R.id.addresseCallIcon).setOnClickListener {
            // A null phone is passed to the listener as an empty string.
            phoneIconListener.onTextSelected(place.phone.orEmpty())
        }
    }

    // Colors the first case-insensitive occurrence of key in title
    private fun highlightMatch(title: String, key: String): SpannableString {
        val name = SpannableString(title)
        if (key.isNotEmpty()) {
            // Both sides are lowercased only to find the match, and the indices are then applied
            // to the original title; for example, "Main Street" with key "street" gives start 5
            // and end 11.
            val startIndex = title.toLowerCase().indexOf(key.toLowerCase(), 0)
            val endIndex = startIndex + key.length
            if (startIndex != -1) {
                name.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), startIndex,
                    endIndex, 0)
            }
        }
        return name
    }
}
