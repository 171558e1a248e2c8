/*
 * Shows a themed accept/reject confirmation whose two listeners handle the answer. It is not
 * cancelable, so the dialog closes only through one of the two buttons.
 */
package com.zalderia.popups

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.zalderia.bmstest.R

object ConfirmDialogs {

    @JvmStatic
    fun showConfirm(context: Context, message: String, posClickListener: DialogInterface.OnClickListener, negClickListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context, R.style.DialogTheme)
                .setMessage(message)
                .setNegativeButton(R.string.places_geo_push_request_alert_reject, negClickListener)
                .setPositiveButton(R.string.places_geo_push_request_alert_accept, posClickListener)
                .setCancelable(false)
                .create()
                .show()
    }
}
