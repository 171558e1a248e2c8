/*
 * Extension helpers that lock a drawer shut or let the user open it again.
 */
package com.zalderia.helpers.util

import android.support.v4.widget.DrawerLayout

fun DrawerLayout.lockDrawer(){
  this.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
}

fun DrawerLayout.unlockDrawer(){
  this.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
}
