/*
 * Closes the dialog it is clicked in and leaves app data as it is.
 */
package com.zalderia.ui.main

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
