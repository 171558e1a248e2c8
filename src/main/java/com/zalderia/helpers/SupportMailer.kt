/*
 * Opens a chooser to send a support email. The body fills a string template with the package name,
 * version name and code, a fixed error code, the phone number, the OS release and the current
 * time.
 */
package com.zalderia.helpers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.zalderia.App
import com.zalderia.bmstest.R
import java.text.SimpleDateFormat
import java.util.Date

object SupportMailer {
  private var errorCode = "ERROR 10"

  @JvmStatic
  fun sendFeedbackEmail(phoneNumber: String, context: Context?) {
    val packageManager = App.getInstance().packageManager
    try {
      val info = packageManager.getPackageInfo(App.getInstance().packageName, 0)
      // With a null context the template becomes the text "null" and no chooser starts, because
      // every use of the context is null-safe.
      val baseMessage = context?.getString(R.string.main_message_text).toString()
      // The argument order must match the placeholders in main_message_text. The time is given as
      // day-month-year with hours, minutes and seconds.
      val message = String.format(
        baseMessage, info.packageName, info.versionName, info.versionCode.toString(),
        errorCode, phoneNumber, Build.VERSION.RELEASE, SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Date()))

      val intent = Intent(Intent.ACTION_SEND)
      intent.type = "message/rfc822"
      intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context?.getString(R.string.about_email)))
      intent.putExtra(Intent.EXTRA_SUBJECT, context?.getString(R.string.main_message_subject))
      intent.putExtra(Intent.EXTRA_TEXT, message)

      context?.startActivity(Intent.createChooser(intent, context.getString(R.string.main_message_title)))

    } catch (e: PackageManager.NameNotFoundException) {
    }
  }
}
