/*
 * Shows a view or hides it with GONE, so it takes no layout space.
 */
package com.zalderia.helpers.util

import android.view.View

fun View.showView(){
  this.visibility = View.VISIBLE
}

fun View.hideView(){
  this.visibility = View.GONE
}
