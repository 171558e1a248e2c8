/*
 * Builds and shows themed AlertDialogs in one call, each chaining Builder, create and show with
 * R.style.DialogTheme. The helpers differ in their buttons and in whether back-press cancel is
 * allowed.
 */
package com.zalderia.popups

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.zalderia.bmstest.R

object AlertDialogs {

    /**
     * Not cancelable, so the dialog closes only through the OK button; a null listener still lets
     * that button dismiss it.
     */
    @JvmStatic
    fun showMessage(context: Context, message: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context, R.style.DialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Same as showMessage, except the positive button's label comes from the caller instead of a
     * string resource.
     */
    @JvmStatic
    fun showMessageWithButton(context: Context, message: String, listener: DialogInterface.OnClickListener?, buttonText: String) {
        AlertDialog.Builder(context, R.style.DialogTheme)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(false)
                .create()
                .show()
    }

    @JvmStatic
    fun showMessageWithChoices(context: Context, message: String, listener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?,
                               buttonTextPos: String, buttonTextNeg: String) {
        AlertDialog.Builder(context, R.style.DialogTheme)
                .setMessage(message)
                .setPositiveButton(buttonTextPos, listener)
                .setNegativeButton(buttonTextNeg, negativeListener)
                .setOnCancelListener {
                    if (negativeListener != null) {
                        negativeListener.onClick(it, 0)
                    }
                }
                .setCancelable(true)
                .create()
                .show()
    }

    /**
     * No buttons and the builder's default cancelable setting, so the user can close it only by
     * cancelling.
     */
    @JvmStatic
    fun showPlainMessage(context: Context, message: String) {
        AlertDialog.Builder(context, R.style.DialogTheme)
                .setMessage(message)
                .create()
                .show()
    }
}
