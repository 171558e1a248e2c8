/*
 * Builds ColorStateLists from the app colors. A ColorStateList uses the first state set a view
 * matches, so the order of the rows decides the color.
 */
package com.zalderia.helpers

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import com.zalderia.bmstest.R

class ThemeColors2 {
  companion object ThemeColorStateFactory {
    fun createTwoToneColorStateList(context: Context): ColorStateList {
      val primary = context.resources.getColor(R.color.colorPrimary)
      val secondary = context.resources.getColor(R.color.colorSecondary)

      // A checked view gets the first color. Any other enabled view matches the enabled row, so
      // the later pressed and focused rows apply only to views that are not enabled.
      val states = arrayOf(
        intArrayOf(android.R.attr.state_checked),
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(android.R.attr.state_pressed))

      // Colors pair with states by index, so both arrays must keep the same length and order.
      val colors = intArrayOf(primary, secondary, secondary, secondary, secondary)

      return ColorStateList(states, colors)
    }

    fun createPrimaryColorStateList(context: Context): ColorStateList {
      val primary = context.resources.getColor(R.color.colorPrimary)

      val states = arrayOf(
        intArrayOf(android.R.attr.state_checked),
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(android.R.attr.state_pressed))

      // Uses the same states as above, with gray in place of secondary for every row except
      // checked.
      val colors = intArrayOf(primary, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY)

      return ColorStateList(states, colors)
    }
  }
}
