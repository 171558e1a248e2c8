/*
 * When its dialog button is clicked, clears stored user data and then restarts the app.
 */
package com.zalderia.ui.main

import android.content.DialogInterface

import com.zalderia.App

object RestartClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        App.clearUserData()
        App.restartApp()
    }
}
