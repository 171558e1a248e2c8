/*
 * Drives the SMS-code step of registration: when the view is created, it asks the server to text a
 * code to the user's phone. It then sends the typed code back and, once the server returns a
 * password, stores the phone and password and looks up the user's card. The card lookup runs in
 * FindCardLoader, and its result either returns to the start screen, opens the existing-card
 * screen, creates a card through CardLoader, or opens MainActivity. Before the finish screen or
 * MainActivity is shown, fetchSalt stores the current salt. Resend is gated by resendLocked, which
 * a one-minute timer clears after each successful code request, and button listeners exist only
 * between onResume and onPause.
 */
package com.zalderia.ui.auth

import android.app.LoaderManager
import android.content.AsyncTaskLoader
import android.content.Context
import android.content.Intent
import android.content.Loader
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ErrorHandler
import com.zalderia.helpers.Result
import com.zalderia.popups.AlertDialogs
import com.zalderia.staff.api.requests.CodeRequest
import com.zalderia.staff.api.responses.PasswordResponse
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.models.Card
import com.zalderia.staff.models.Salt
import com.zalderia.staff.models.SocialInfo
import com.zalderia.ui.activities.MainActivity
import com.zalderia.uimodels.User
import com.zalderia.usecases.card.FindOrCreateCardUC
import com.zalderia.usecases.exception.UCException
import java.util.Timer
import java.util.TimerTask
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class AuthCheckCodeFragment : AuthAbstractFragment() {

    /**
     * Starts locked, so the repeat button refuses until the first code request succeeds and its
     * timer has run. It is written from the request callback and from the timer's post to the UI
     * thread.
     */
    var resendLocked: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_auth_check_code
    }

    override fun isCloseIconShown(): Boolean {
        return false
    }

    override fun getTitleRes(): Int = R.string.auth_check_number_title

    /**
     * Set once in onCreate from the fragment arguments. Loader callbacks read it later to choose
     * screens and build the card.
     */
    lateinit var userData: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Arguments must hold a User under USER_DATA, as newInstance provides; otherwise the !!
        // throws. The phone number is reduced to digits once here and reused by every request.
        userData = arguments?.getParcelable<User>(USER_DATA)!!
        phoneNumber = APIClient.digitsOnly(userData.phoneNumber)
    }

    lateinit var phoneNumber: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created, so recreating the view sends a new code request.
        requestSmsCode()

        val fragmentContainer = requireView().findViewById(R.id.authCheckCodeFragmentContainer) as LinearLayout
        // Tapping outside the input hides the keyboard and moves focus to the container, so the
        // field loses focus.
        fragmentContainer.setOnClickListener {
            hideKeyboard()
            it.requestFocusFromTouch()
        }


        val authCheckCodeText = requireView().findViewById(R.id.authCheckCodeText) as TextInputEditText
        showKeyboard(authCheckCodeText)
    }

    private fun requestSmsCode() {
        val api = App.createApi(APIClient.defaultCredentials())
        api.requestRegCode(phoneNumber, object : Callback<Response> {
            override fun success(o: Response, response: Response) {
                // Repeat requests stay locked until the timer fires
                resendLocked = true
                // 60 * 1000 ms is one minute. Each successful request schedules its own task on a
                // new Timer.
                Timer().schedule(ResendTimerTask(), 60 * 1000L)

            }

            // Failure leaves resendLocked unchanged. The alert is skipped when the fragment has no
            // activity.
            override fun failure(error: RetrofitError) {
                if (activity != null) {
                    AlertDialogs.showPlainMessage(activity!!, getString(R.string.error_connection))
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        val authCheckCodeContinueButton = requireView().findViewById(R.id.authCheckCodeContinueButton) as MaterialButton
        // Listeners are attached here and removed in onPause, so clicks are handled only while the
        // fragment is resumed.
        authCheckCodeContinueButton.setOnClickListener {
            sendCode()
        }
        val authCheckCodeRepeatButton = requireView().findViewById(R.id.authCheckCodeRepeatButton) as MaterialButton
        authCheckCodeRepeatButton.setOnClickListener {
            resendSmsCode()
        }

    }


    /**
     * Runs on the Timer's background thread and posts the unlock to the UI thread. If the fragment
     * has no activity by then, nothing is posted and resend stays locked.
     */
    inner class ResendTimerTask : TimerTask() {
        override fun run() {
            activity?.runOnUiThread {
                resendLocked = false
            }
        }

    }


    /**
     * While locked, it only warns. When unlocked, it confirms at once, before the request's
     * outcome is known, and sends a new request; the lock is set again only when that request
     * succeeds.
     */
    private fun resendSmsCode() {
        if (resendLocked) {
            Toast.makeText(context, getString(R.string.auth_many_sms_error), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(context, getString(R.string.successfully), Toast.LENGTH_LONG).show()
            requestSmsCode()
            val authCheckCodeText = requireView().findViewById(R.id.authCheckCodeText) as TextInputEditText
            showKeyboard(authCheckCodeText)
        }

    }

    private fun sendCode() {
        val authCheckCodeText = requireView().findViewById(R.id.authCheckCodeText) as TextInputEditText
        // The text is sent as typed, with no length or format check, and an empty field is sent
        // too.
        val code = authCheckCodeText.text.toString()
        val codeRequest = CodeRequest(code)
        val api = App.createApi(APIClient.defaultCredentials())
        api.sendRegCode(phoneNumber, codeRequest, object : Callback<PasswordResponse> {
            override fun success(result: PasswordResponse, response: Response) {
                val password = result.password
                // A null or empty password means the code was not accepted, so the result code
                // chooses the message below. A non-empty one is stored with the phone before
                // startFindCardLoader is called.
                if (!password.isNullOrEmpty()) {
                    App.getContainer().preferences.putString2(PreferencesHelper.SettingsKeys.registrationPhone, this@AuthCheckCodeFragment.phoneNumber)
                    App.getContainer().preferences.putString2(PreferencesHelper.SettingsKeys.registrationPassword, result.password)
                    startFindCardLoader()
                } else if (activity != null) {
                    // Code 1 marks a wrong code, and the field is cleared for another try; any
                    // other code counts as a server error. A detached fragment shows neither.
                    if (result.code == PasswordResponse.INCORRECT_ACTIVATION_CODE) {
                        AlertDialogs.showPlainMessage(activity!!, getString(R.string.error_incorrect_code))
                        authCheckCodeText.setText("")
                    } else {
                        AlertDialogs.showPlainMessage(activity!!, getString(R.string.error_server))
                    }
                }
            }

            override fun failure(error: RetrofitError) {
                if (activity != null) {
                    AlertDialogs.showPlainMessage(activity!!, getString(R.string.error_connection))
                }
            }
        })
    }

    override fun onPause() {

        // Clears the listeners set in onResume. requireView works here because the view still
        // exists during onPause.
        val authCheckCodeContinueButton = requireView().findViewById(R.id.authCheckCodeContinueButton) as MaterialButton
        authCheckCodeContinueButton.setOnClickListener(null)

        val authCheckCodeRepeatButton = requireView().findViewById(R.id.authCheckCodeRepeatButton) as MaterialButton
        authCheckCodeRepeatButton.setOnClickListener(null)

        super.onPause()

    }

    /**
     * birthDate goes into the Card as given. plasticCardNumber and rrn travel through the loader
     * bundle and choose the CardLoader branch.
     */
    private fun startCardLoader(name: String, surname: String, email: String, birthDate: String, plasticCardNumber: String, rrn: String) {
        if (this.activity == null) {
            return
        }

        val loaderCallback = object : LoaderManager.LoaderCallbacks<Exception?> {
            override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Exception?> {
                val context = this@AuthCheckCodeFragment.context!!
                // Reads back the keys written below, from the bundle passed to initLoader or
                // restartLoader.
                val card: Card = bundle!!.getParcelable("card")


                val plasticCardNumber: String = bundle.getString("plasticCardNumber", null)
                val rrn: String = bundle.getString("rrn", null)
                return CardLoader(context, card, plasticCardNumber, rrn)
            }

            override fun onLoadFinished(loader: Loader<Exception?>, e: Exception?) {
                if (activity == null) {
                    return
                }


                // When handleError returns true, the flow stops here and the loader is not
                // destroyed.
                if (ErrorHandler.handleError(activity, e)) {
                    return
                }

                // fetchSalt runs the action only if a login is stored; with no login, the finish
                // screen is not shown.
                fetchSalt(object : Action {
                    override fun run() {
                        ac.showFragment(
                                FinishCardFragment.newInstance(userData),
                                "authFragmentFinish")

                    }
                })

                // Runs right after fetchSalt starts its request, not after it completes. With the
                // loader gone, the next startCardLoader finds none and initLoader builds a fresh
                // one from the new bundle.
                ac.loaderManager.destroyLoader(AUTH_LOADER_CARD)
            }

            override fun onLoaderReset(loader: Loader<Exception?>) {
                // do nothing
            }
        }

        val card = Card(name, surname, email, birthDate)

        val bundle = Bundle()
        bundle.putParcelable("card", card)
        bundle.putString("plasticCardNumber", plasticCardNumber)
        bundle.putString("rrn", rrn)
        val manager = ac.loaderManager
        // initLoader reuses an existing loader with the same id and ignores the new bundle, so a
        // started loader is restarted to pick up the new card data.
        if (manager.getLoader<Any>(AUTH_LOADER_CARD) != null && manager.getLoader<Any>(AUTH_LOADER_CARD).isStarted) {
            manager.restartLoader(AUTH_LOADER_CARD, bundle, loaderCallback)
        } else {
            manager.initLoader(AUTH_LOADER_CARD, bundle, loaderCallback)
        }
    }

    /**
     * Returns null on success or the UCException raised by the use case. Exceptions of other types
     * are not caught here.
     */
    private class CardLoader(context: Context, private val card: Card,
                             private var plasticCardNumber: String,
                             private var rrn: String) : AsyncTaskLoader<Exception?>(context) {
        private var forceLoaded: Boolean = false

        fun loadCard(): Exception? {
            try {
                // An empty card number picks the plain lookup. For example, plasticCardNumber ""
                // calls load(card), while "1234" calls load(card, "1234", rrn).
                if (this.plasticCardNumber.isEmpty()) {
                    App.getContainer().findOrCreateCardUC.load(this.card)
                } else {
                    App.getContainer().findOrCreateCardUC.load(this.card, this.plasticCardNumber, this.rrn)
                }
            } catch (e: UCException) {
                return e
            }
            return null
        }

        /**
         * forceLoaded flips from false to true on the first call, so only that call starts
         * background work. Later calls, such as onStartLoading on a later start, do nothing.
         */
        override fun forceLoad() {
            if (!this.forceLoaded) {
                super.forceLoad()
                this.forceLoaded = !this.forceLoaded
            }
        }

        override fun loadInBackground(): Exception? {
            return this.loadCard()
        }

        override fun onStartLoading() {
            this.forceLoad()
        }
    }

    private fun startFindCardLoader() {
        if (this.activity == null) {
            return
        }

        val loaderCallback = object : LoaderManager.LoaderCallbacks<Result<FindOrCreateCardUC.CheckResult>> {


            override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Result<FindOrCreateCardUC.CheckResult>> {
                // The loading indicator is shown when the loader is created and hidden at the end
                // of onLoadFinished.
                showLoading()
                val context = this@AuthCheckCodeFragment.context!!
                return FindCardLoader(context, null)
            }

            override fun onLoadFinished(loader: Loader<Result<FindOrCreateCardUC.CheckResult>>, result: Result<FindOrCreateCardUC.CheckResult>) {
                if (activity == null) {
                    return
                }

                // On a handled error the user goes back to the start screen, and the loading
                // indicator is still hidden below.
                if (ErrorHandler.handleError(activity, result.error)) {
                    ac.showFragment(AuthStartFragment.newInstance(), "authFragmentStart")
                } else if (result.value === FindOrCreateCardUC.CheckResult.NO_CARD_FOUND) {
                    if (userData.marketingConsent) {
                        ac.showFragment(
                                LoadExistingCardFragment.newInstance(userData),
                                "authFragmentFindExistedCard")
                    } else {
                        // Without marketing consent, a card is created directly, with birthDate
                        // passed as an empty string.
                        startCardLoader(userData.firstName,
                                userData.surName,
                                userData.email,
                                "",
                                userData.plasticCardNumber,
                                userData.rrn)

                    }
                } else if (result.value === FindOrCreateCardUC.CheckResult.CARD_FOUND_FROM_SERVER) {

                    fetchSalt(object : Action {
                        override fun run() {

                            val fragmentManager = ac.supportFragmentManager
                            // The count is read once and one pop is queued per entry, so every
                            // entry present now is popped before MainActivity starts with
                            // FLAG_ACTIVITY_CLEAR_TOP.
                            val fragmentsInStack = fragmentManager.backStackEntryCount
                            for (i in 0 until fragmentsInStack) {
                                fragmentManager.popBackStack()
                            }

                            val intent = Intent(context, MainActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)

                        }
                    })

                } else {
                    // Any value other than the two handled ones throws here, and hideLoading below
                    // is then not reached.
                    throw RuntimeException("Invalid FindOrCreateCardUC.CheckResult")
                }

                hideLoading()

            }

            override fun onLoaderReset(loader: Loader<Result<FindOrCreateCardUC.CheckResult>>) {
                // do nothing
            }
        }

        val manager = ac.loaderManager
        // Same reuse rule as in startCardLoader. The empty bundle is not read by onCreateLoader.
        if (manager.getLoader<Any>(AUTH_LOADER_FIND_CARD) != null && manager.getLoader<Any>(AUTH_LOADER_FIND_CARD).isStarted) {
            manager.restartLoader(AUTH_LOADER_FIND_CARD, Bundle(), loaderCallback)
        } else {
            manager.initLoader(AUTH_LOADER_FIND_CARD, Bundle(), loaderCallback)
        }
    }

    /**
     * socialInfo is passed straight to checkCard, and this fragment creates the loader with null.
     */
    private class FindCardLoader(context: Context, private val socialInfo: SocialInfo?) : AsyncTaskLoader<Result<FindOrCreateCardUC.CheckResult>>(context) {

        /**
         * Same one-shot guard as in CardLoader: only the first forceLoad starts background work.
         */
        private var forceLoaded: Boolean = false

        override fun forceLoad() {
            if (!this.forceLoaded) {
                super.forceLoad()
                this.forceLoaded = !this.forceLoaded
            }
        }

        override fun loadInBackground(): Result<FindOrCreateCardUC.CheckResult>? {
            return this.loadResult()
        }

        override fun onStartLoading() {
            this.forceLoad()
        }

        fun loadResult(): Result<FindOrCreateCardUC.CheckResult>? {
            try {
                // The use-case result is wrapped with a null error. A UCException becomes
                // Result(null, e), so onLoadFinished can route it through ErrorHandler.
                val result = App.getContainer().findOrCreateCardUC.checkCard(socialInfo)
                return Result(result, null)
            } catch (e: UCException) {
                val stringMess = e.localizedMessage
                // When the exception message contains this text, user data is cleared and the app
                // restarted. The error result is still returned to the callback.
                if (stringMess.contains("retrofit.RetrofitError: 4")) {
                    App.clearUserData()
                    App.restartApp()
                }
                return Result(null, e)
            }

        }
    }

    /**
     * Runs action once the salt request ends, on success or failure, but returns without running
     * it when no login is stored.
     */
    private fun fetchSalt(action: Action?) {
        val userCredentials = APIClient.loadCredentials(App.getAppContext())
        if (StringUtils.isNullOrEmpty(userCredentials.login)) {
            return
        }
        App.createApi(userCredentials).getCurrentSalt(object : Callback<Salt> {
            override fun success(salt: Salt, response: Response) {
                // The salt text is stored under buildCheck before the action runs, so the action
                // sees the new value.
                App.getContainer().preferences.putString2(PreferencesHelper.SettingsKeys.buildCheck, salt.text)
                action?.run()
            }

            override fun failure(error: RetrofitError) {
                // With a cached salt the action goes ahead on the old value; with none, buildCheck
                // stays empty and the config loader asks for it again at the next start.
                action?.run()

            }
        })
    }

    /**
     * Continuation passed to fetchSalt and run from its callback.
     */
    private interface Action {
        fun run()
    }

    companion object Factory {
        /**
         * Distinct ids let the card loader and the find-card loader coexist in the same
         * LoaderManager.
         */
        private const val AUTH_LOADER_CARD = 24
        private const val AUTH_LOADER_FIND_CARD = 23

        /**
         * The User stored here is the one onCreate requires.
         */
        fun newInstance(userData: User): AuthCheckCodeFragment {
            val fragment = AuthCheckCodeFragment()
            val args = Bundle()
            args.putParcelable(USER_DATA, userData)
            fragment.arguments = args
            return fragment
        }

    }

}
