/*
 * Opens the detail screen for one Place. createIntent puts the Place into the intent, and
 * createFragment reads it back to build PlaceDetailFragment.
 */
package com.zalderia.ui.place

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.zalderia.staff.models.Place
import com.zalderia.ui.activity.BaseSingleFrameActivity

class PlaceActivity : BaseSingleFrameActivity() {
    companion object {

        @JvmStatic
        fun createIntent(context: Context, place: Place): Intent {
            val intent = Intent(context, PlaceActivity::class.java)
            // The "place" key must match the read in createFragment.
            intent.putExtra("place", place)
            // If a PlaceActivity is already in the task, the activities above it are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }

    override fun createFragment(): Fragment {
        val place: Place = intent.getExtras().getParcelable<Place>("place")
        return PlaceDetailFragment.newInstance(place)
        }

}
