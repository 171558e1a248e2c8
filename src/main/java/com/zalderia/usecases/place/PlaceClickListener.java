/*
 * Single-method callback that is handed one Place per call.
 */
package com.zalderia.usecases.place;

import com.zalderia.staff.models.Place;

public interface PlaceClickListener {

    void onPlaceClick(Place place);

}
