/*
 * Loads referral statistics for the invite screen through an API client built from stored
 * credentials. On success, the result is saved to referralUseCase and the view receives the saved
 * list back. On failure, the view receives whatever was saved earlier, so both paths display the
 * stored referrers. Authorization status and the inviter code are read from the app container.
 */
package com.zalderia.ui.invite

import android.content.Context
import com.zalderia.App
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.models.Refer
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class InvitePresenter(val view: InviteView, private val context: Context) {

    companion object {
        /**
         * This period in days is passed to getReferInfo as its first argument.
         */
        private const val REFERRALS_PERIOD_DAYS = 365
        private const val TYPE = 0
    }

    fun loadReferrals() {
        App.createApi(APIClient.loadCredentials(context)).getReferInfo(REFERRALS_PERIOD_DAYS, TYPE, object : Callback<List<Refer>> {
            override fun success(referList: List<Refer>, response: Response) {
                App.getContainer().referralUseCase.saveReferrers(referList)
                view.showReferrals(App.getContainer().referralUseCase.referrers)
            }

            override fun failure(error: RetrofitError) {
                view.showReferrals(App.getContainer().referralUseCase.referrers)
            }
        })
    }

    /**
     * Any auth status other than 0 counts as authorized.
     */
    fun isAuthorized() = App.getContainer().cardUseCase.getAuthStatus() != 0

    fun getInviter() = App.getContainer().aboutUseCase.getInviterCode()

}
