/*
 * Tints the ratingbar drawable with the primary color and sets it as this bar's progress drawable.
 */
package com.zalderia.helpers.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.widget.RatingBar
import com.zalderia.bmstest.R

fun RatingBar.tintRatingBar(context: Context){
  val progressDrawable = ContextCompat.getDrawable(context, R.drawable.ratingbar)
  val mPrimaryColor = ContextCompat.getColor(context, R.color.colorPrimary)
  // SRC_IN keeps the drawable's shape but paints its pixels in the primary color.
  progressDrawable!!.colorFilter = PorterDuffColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN)
  this.progressDrawable = progressDrawable
}
