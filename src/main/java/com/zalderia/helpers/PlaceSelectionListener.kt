/*
 * Callback that receives a single Place when one is selected.
 */
package com.zalderia.helpers

import com.zalderia.staff.models.Place

interface PlaceSelectionListener {
  fun onPlaceSelected(place: Place)
}
