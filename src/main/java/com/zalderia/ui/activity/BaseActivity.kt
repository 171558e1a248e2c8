/*
 * Base activity that keeps each screen on the event bus while started, checks Play services, hands
 * a changed push token to subclasses, and turns balance events into popups. syncPushToken filters
 * the token through preferences, login and card count before calling the onDeviceTokenUpdated
 * hook. eventPush chooses a popup and may chain into showRatePopup, which posts the rating to the
 * API.
 */
package com.zalderia.ui.activity

import android.app.Dialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.events.BalanceEvent
import com.zalderia.events.BusProvider
import com.zalderia.popups.AdvertPopup
import com.zalderia.popups.BalancePopup
import com.zalderia.popups.RatePopup
import com.zalderia.staff.api.requests.FeedbackRequest
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Token last read by syncPushToken; may be null.
     */
    private var fcmToken: String? = null

    private fun fetchFcmToken(): String? {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        return firebaseInstanceId.token
    }

    protected fun syncPushToken() {
        this.fcmToken = fetchFcmToken()

        val credentials = APIClient.loadCredentials(App.getAppContext())
        val container = App.getContainer()
        // Returns early only when a send was recorded and the stored pushCode equals the new
        // token; a changed token goes on to the checks below.
        val isPushSent = container.preferences.getBoolean2(PreferencesHelper.SettingsKeys.isPushRegSent, false)
        if (isPushSent) {
            val lastSentPush = container.preferences.getString2(PreferencesHelper.SettingsKeys.pushCode, "")
            if (lastSentPush == fcmToken) {
                return
            }
        }

        // The hook needs a non-empty access token and at least one card; nothing is written to
        // preferences here.
        if (!StringUtils.isNullOrEmpty(credentials.getAccessToken())) {
            if (container.cardUseCase.getCardCount() > 0) {
                onDeviceTokenUpdated(fcmToken)
            }
        }
    }

    /**
     * Empty here; subclasses override it to send the token.
     */
    open fun onDeviceTokenUpdated(fcmToken: String?) {
    }

    /**
     * True only on SUCCESS. A resolvable error shows the library's dialog, any other error
     * finishes the activity, and both return false.
     */
    protected fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show()
            } else {
                Log.i("BMS_Service", "This device is not supported.")
                finish()
            }
            return false
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so bus events arrive only while the activity is started.
        BusProvider.getBus().register(this)
    }

    override fun onStop() {
        BusProvider.getBus().unregister(this)
        super.onStop()
    }

    /**
     * A null balance with a message opens an advert. A message with a balance opens a balance
     * popup whose click may lead to rating. No message goes straight to rating, which also needs a
     * pushId and reviews enabled.
     */
    open fun eventPush(event: BalanceEvent) {
        if (event.balance == null && !event.message.isNullOrEmpty()) {
            AdvertPopup.open(this, event.message, null)
            return
        }

        if (!event.message.isNullOrEmpty()) {
            // The message is non-empty here, so the first branch ensures balance is non-null
            // before toString.
            BalancePopup.open(
                this, event.balance.toString(), event.message,
                View.OnClickListener {
                    if (event.pushId != null && isReviewsFeatureEnabled()) {
                        showRatePopup(event.pushId!!)
                    }
                }
            )
        } else if (event.pushId != null && isReviewsFeatureEnabled()) {
            showRatePopup(event.pushId!!)
        }
    }

    /**
     * A missing or empty value enables reviews; otherwise only the exact value enable does.
     */
    private fun isReviewsFeatureEnabled(): Boolean {
        val pref = App.getContainer().preferences
        val value = pref.getConfigValue(this@BaseActivity, "features/reviews", "")
        return value.isEmpty() || value == "enable"
    }

    /**
     * Submit closes the dialog, thanks the user and posts rating, recall, message and pushId; the
     * outcome is only logged. Cancel sends nothing.
     */
    fun showRatePopup(pushId: Int) {
        RatePopup.open(this, object : RatePopup.RatingListener {
            override fun onSubmit(dialog: Dialog, rating: Int, recall: Boolean, message: String) {
                dialog.dismiss()

                Toast.makeText(applicationContext, R.string.rate_thank_you, Toast.LENGTH_LONG).show()

                val feedbackRequest = FeedbackRequest()
                feedbackRequest.setRecall(recall)
                feedbackRequest.setMessage(message)
                feedbackRequest.setRating(rating)
                feedbackRequest.setPushId(pushId)

                val credentials = APIClient.loadCredentials(applicationContext)
                App.createApi(credentials).postFeedback(feedbackRequest, object : Callback<Response> {
                    override fun success(response: Response, resp: Response) {
                        Log.d("BMS_Service", "Feedback sent! " + APIClient.readBodyQuietly(response))
                    }

                    override fun failure(error: RetrofitError) {
                        Log.d("BMS_Service", "Unable to send feedback: " + error)
                    }
                })
            }

            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }
        })
    }

}
