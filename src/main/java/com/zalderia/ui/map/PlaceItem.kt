/*
 * Wraps a place as a cluster item, giving its title, position and an empty snippet.
 */
package com.zalderia.ui.map

import com.zalderia.staff.models.Place
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class PlaceItem(
    val place: Place
) : ClusterItem {

    override fun getTitle(): String? {
        return place.title
    }

    override fun getPosition(): LatLng {
        // Throws if the place has no latitude or longitude.
        return LatLng(place.getLat()!!, place.getLng()!!)
    }

    override fun getSnippet(): String {
        return ""
    }

}
