/*
 * Restarts the whole app on any click, whichever dialog button was pressed.
 */
package com.zalderia.ui.activities

import android.content.DialogInterface
import com.zalderia.App

internal object DialogClickListener : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, i: Int) {
    App.restartApp()
  }
}
