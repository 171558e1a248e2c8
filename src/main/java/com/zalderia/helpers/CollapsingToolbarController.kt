/*
 * Watches an app bar's scroll offset and switches the collapsing toolbar's title and the drawable
 * levels of the navigation icon and the optional extra icon between two states. Call
 * attachScrollListener once, after the activity has a support action bar; the listener then
 * updates the cached range and the expanded flag.
 */
package com.zalderia.helpers

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.zalderia.bmstest.R

class CollapsingToolbarController(
  private val context: Context,
  private val appBarLayout: AppBarLayout,
  private val collapsingToolbarLayout: CollapsingToolbarLayout,
  val title: String,
  private val activity: AppCompatActivity,
  private val icon: Drawable?
) {
  private val navIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.ic_close_with_state) as Drawable
  private var scrollRange = -1
  private var expanded = true

  fun attachScrollListener() {
    activity.supportActionBar!!.setHomeAsUpIndicator(navIcon)

    appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
      override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The range is read on the first callback and reused, so later changes to it are not seen.
        if (scrollRange == -1) {
          scrollRange = appBarLayout.totalScrollRange
        }

        // Offsets run from 0 down to minus the range. With range 300, offset -300 sums to 0, which
        // shows the title at level 0. Offset -120 sums to 180, which blanks the title and sets
        // level 1.
        if (scrollRange + verticalOffset == 0) {
          collapsingToolbarLayout.title = title
          showExpandedIcon()
          expanded = true
        } else if (expanded) {
          collapsingToolbarLayout.title = " "
          showCollapsedIcon()
          expanded = false
        } else {
          showCollapsedIcon()
        }
      }
    })
  }

  fun hasIcon(): Boolean = expanded && icon != null

  fun showCollapsedIcon() {
    navIcon.level = 1
    icon?.level = 1
  }

  fun showExpandedIcon() {
    navIcon.level = 0
    icon?.level = 0
  }
}
