/*
 * Formats floats without a trailing .0 for whole values. Both functions share that branch and
 * differ only in how fractional values are written.
 */
package com.zalderia.helpers.util

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Whole values (3.0f % 1 == 0f) take the first branch; otherwise toString is used, e.g. 2.5f gives
 * "2.5".
 */
fun Float.formatFloat() : String {
  // NaN and infinities fail this test and go to the other branch.
  if (this % 1 == 0f) {
    return this.roundToInt().toString()
  } else {
    return this.toString()
  }
}

fun Float.formatFloatDigits(digits: Int) : String {
  if (this % 1 == 0f) {
    return this.roundToInt().toString()
  } else {
    // Locale.US keeps '.' as the decimal separator; digits = 2 turns 2.456f into "2.46".
    return String.format(Locale.US, "%.${digits}f", this)
  }
}
