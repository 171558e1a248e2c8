/*
 * Installs an optional toolbar as the activity's action bar, then sets the title and up indicator
 * from resource ids and returns the same activity so calls can chain.
 */
package com.zalderia.helpers

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

object ActivityToolbarSetup {
  @JvmStatic
  fun setupToolbar(activity: AppCompatActivity, titleId: Int? = null, indicatorId: Int? = null, toolbar: Toolbar? = null): AppCompatActivity {
    if (toolbar != null) {
      activity.setSupportActionBar(toolbar)
    }
    val actionBar = activity.supportActionBar
    if (actionBar != null) {
      if (titleId != null) actionBar.setTitle(titleId)
      // Leaving out the indicator id turns the up button off, so a call without one clears an
      // earlier setting.
      if (indicatorId != null) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(indicatorId)
      } else {
        actionBar.setDisplayHomeAsUpEnabled(false)
      }
    }
    return activity
  }
}
