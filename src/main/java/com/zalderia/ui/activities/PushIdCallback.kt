/*
 * Records a successful push token registration: on success it marks the registration as sent and
 * saves the token in preferences; failures change neither value.
 */
package com.zalderia.ui.activities

import com.zalderia.App
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class PushIdCallback(private val token: String) : Callback<Response> {

  override fun failure(error: RetrofitError) {}

  override fun success(resp: Response, response: Response) {
    val preferences = App.getContainer().preferences
    preferences.putBoolean2(SettingsKeys.isPushRegSent, true)
    preferences.putString2(SettingsKeys.pushCode, this.token)
  }
}
