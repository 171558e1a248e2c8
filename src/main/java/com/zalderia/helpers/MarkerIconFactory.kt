/*
 * Draws a drawable resource, tinted with a color resource, into a bitmap at its intrinsic size and
 * wraps that bitmap as a map marker icon.
 */
package com.zalderia.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.support.v4.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object MarkerIconFactory {

    @JvmStatic
    fun createMarkerIcon(context: Context, resId: Int, colorResId: Int): BitmapDescriptor {
        // The resource must resolve to a drawable; if it doesn't, the non-null assertion throws.
        val vectorDrawable = ContextCompat.getDrawable(context, resId)!!
        // Tinting only runs on Lollipop and later, so older devices get the untinted drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vectorDrawable.setTint(ContextCompat.getColor(context, colorResId))
        }
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        vectorDrawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
