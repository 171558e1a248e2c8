/*
 * Runs the background check that decides whether the user already has a card, then either creates
 * one or finishes login. onViewCreated shows the loading state and starts loader 23, whose
 * FindOrCreateCardLoader calls checkCard. On NO_CARD_FOUND it starts loader 24 with a Card built
 * from the User in the arguments. On CARD_FOUND_FROM_SERVER it fetches the salt, pops the back
 * stack and opens MainActivity. After a card is created the salt is fetched too, then
 * FinishCardFragment is shown. Both loaders run their work once per instance and return errors as
 * values instead of throwing them.
 */
package com.zalderia.ui.auth

import android.app.LoaderManager
import android.content.AsyncTaskLoader
import android.content.Context
import android.content.Intent
import android.content.Loader
import android.os.Bundle
import android.view.View

import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ErrorHandler
import com.zalderia.helpers.Result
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

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class RestoreAuthFragment : AuthAbstractFragment() {
    /**
     * Read from the USER_DATA argument that newInstance sets; onCreate throws a
     * NullPointerException if the fragment has no arguments or that entry is missing.
     */
    lateinit var userData: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        userData = arguments!!.getParcelable<User>(USER_DATA)!!
        // Forced to false whatever the caller set, so the User later handed to FinishCardFragment
        // always carries false.
        userData.marketingConsent = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoading()
        startFindOrCreateLoader()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_restore_auth
    }

    override fun isCloseIconShown(): Boolean {
        return false
    }

    override fun getTitleRes(): Int {
        return R.string.auth_check_number_title
    }

    /**
     * Packs the card fields into a Bundle and starts or restarts loader 24, which reads them back
     * in onCreateLoader. It does nothing once the fragment has no activity.
     */
    private fun startCardLoader(
            firstName: String,
            surName: String,
            email: String,
            birthDate: String,
            plasticCardNumber: String,
            rrn: String) {
        if (activity == null) {
            return
        }

        val callbacks: LoaderManager.LoaderCallbacks<Exception?> = object : LoaderManager.LoaderCallbacks<Exception?> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Exception?> {
                val context = this@RestoreAuthFragment.context!!
                val card = args!!.getParcelable<Card>("card")!!
                val bundlePlasticCardNumber = args.getString("plasticCardNumber", null)
                val bundleRrn = args.getString("rrn", null)
                return CardCreateLoader(context, card, bundlePlasticCardNumber, bundleRrn)
            }

            override fun onLoadFinished(loader: Loader<Exception?>, error: Exception?) {
                val activity = this@RestoreAuthFragment.activity ?: return

                // When handleError returns true the flow stops here, without the salt fetch and
                // without destroying loader 24.
                if (ErrorHandler.handleError(activity, error)) {
                    return
                }

                fetchSalt(object : FinishCallback {
                    override fun onAction() {
                        ac.showFragment(FinishCardFragment.newInstance(userData), "authFragmentFinish")
                    }
                })


                // Destroyed right after the salt request is sent, not when it completes, so a
                // later startCardLoader finds no loader and goes through initLoader with its new
                // bundle.
                ac.loaderManager.destroyLoader(24)
            }

            override fun onLoaderReset(loader: Loader<Exception?>) {}
        }

        val bundle = Bundle()
        bundle.putParcelable("card", Card(firstName, surName, email, birthDate))
        bundle.putString("plasticCardNumber", plasticCardNumber)
        bundle.putString("rrn", rrn)

        // restartLoader replaces a started loader so the new bundle is used; initLoader would
        // reuse an existing loader and ignore new arguments.
        if (ac.loaderManager.getLoader<Exception?>(24) != null
                && ac.loaderManager
                        .getLoader<Exception?>(24)
                        .isStarted) {
            ac.loaderManager.restartLoader(24, bundle, callbacks)
        } else {
            ac.loaderManager.initLoader(24, bundle, callbacks)
        }
    }

    /**
     * Starts loader 23 with an empty bundle. The loader is built with a null socialInfo, so
     * checkCard always receives null from this fragment.
     */
    private fun startFindOrCreateLoader() {
        if (activity == null) {
            return
        }

        val callbacks: LoaderManager.LoaderCallbacks<Result<FindOrCreateCardUC.CheckResult>> =
                object : LoaderManager.LoaderCallbacks<Result<FindOrCreateCardUC.CheckResult>> {
                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Result<FindOrCreateCardUC.CheckResult>> {
                        // Runs only when a new loader is created; onViewCreated has already shown
                        // the loading state before this.
                        showLoading()

                        val context = this@RestoreAuthFragment.context!!
                        return FindOrCreateCardLoader(context, null)
                    }

                    override fun onLoadFinished(loader: Loader<Result<FindOrCreateCardUC.CheckResult>>, result: Result<FindOrCreateCardUC.CheckResult>) {
                        val activity = this@RestoreAuthFragment.activity ?: return

                        // Any handled error sends the user back to AuthStartFragment. hideLoading
                        // below runs after either branch, unless the activity is gone.
                        if (ErrorHandler.handleError(activity, result.error)) {
                            ac.showFragment(AuthStartFragment.newInstance(), "authFragmentStart")
                        } else {
                            when {
                                // The birth date goes in as an empty string. CardCreateLoader uses
                                // the plastic-card form of load only when plasticCardNumber is
                                // non-empty.
                                result.value === FindOrCreateCardUC.CheckResult.NO_CARD_FOUND -> startCardLoader(
                                        userData.firstName,
                                        userData.surName,
                                        userData.email,
                                        "",
                                        userData.plasticCardNumber,
                                        userData.rrn
                                )
                                result.value === FindOrCreateCardUC.CheckResult.CARD_FOUND_FROM_SERVER -> fetchSalt(object : FinishCallback {
                                    override fun onAction() {
                                        val fragmentManager = ac.supportFragmentManager
                                        val backStackEntryCount = fragmentManager.backStackEntryCount

                                        // Each popBackStack call pops one entry asynchronously, so
                                        // calling it backStackEntryCount times queues removal of
                                        // every entry present now; three entries need three calls.
                                        for (i in 0 until backStackEntryCount) {
                                            fragmentManager.popBackStack()
                                        }

                                        startActivity(Intent(context, MainActivity::class.java))
                                    }
                                })
                                else -> throw RuntimeException("Invalid FindOrCreateCardUC.CheckResult")
                            }
                        }

                        hideLoading()
                    }

                    override fun onLoaderReset(loader: Loader<Result<FindOrCreateCardUC.CheckResult>>) {

                    }
                }

        // Same start-or-restart choice as for loader 24; a started loader 23 is restarted so the
        // check runs again.
        if (ac.loaderManager.getLoader<Result<*>>(23) != null
                && ac.loaderManager
                        .getLoader<Result<FindOrCreateCardUC.CheckResult>>(23)
                        .isStarted) {
            ac.loaderManager.restartLoader(
                    23,
                    Bundle(),
                    callbacks)
        } else {
            ac.loaderManager.initLoader(
                    23,
                    Bundle(),
                    callbacks)
        }
    }


    /**
     * Calls the server only when the stored credentials hold a non-empty token. Without one,
     * neither Retrofit callback runs, so onAction never fires and the flow goes no further.
     */
    private fun fetchSalt(callback: FinishCallback?) {
        val apiCredentials = APIClient.loadCredentials(App.getAppContext())

        if (!StringUtils.isNullOrEmpty(apiCredentials.token)) {
            val api = App.createApi(apiCredentials)
            api!!.getCurrentSalt(object : Callback<Salt> {
                override fun success(salt: Salt, response: Response) {
                    val container = App.getContainer()
                    // The salt text is saved under buildCheck before onAction continues the flow.
                    container!!.preferences.putString2(PreferencesHelper.SettingsKeys.buildCheck, salt.text)
                    if (callback != null) {
                        callback.onAction()
                    }
                }

                override fun failure(error: RetrofitError) {
                    // A salt stored earlier is kept; with none, buildCheck stays empty and the
                    // config loader asks for it again at the next start.
                    if (callback != null) {
                        callback.onAction()
                    }
                }
            })
        }
    }

    /**
     * Runs checkCard off the main thread and wraps either the CheckResult or the UCException in a
     * Result.
     */
    private class FindOrCreateCardLoader(
            context: Context,
            private val socialInfo: SocialInfo?) : AsyncTaskLoader<Result<FindOrCreateCardUC.CheckResult>>(context) {

        // Ensures the load is started only once per loader instance
        private var forceLoaded = false

        override fun loadInBackground(): Result<FindOrCreateCardUC.CheckResult>? {
            return findOrCreateCard()
        }

        /**
         * The first call flips the flag to true. Later calls, including the one onStartLoading
         * makes on each start, do nothing; only a new instance created by restartLoader runs the
         * check again.
         */
        override fun forceLoad() {
            if (!forceLoaded) {
                super.forceLoad()
                forceLoaded = !forceLoaded
            }
        }

        override fun onStartLoading() {
            forceLoad()
        }

        private fun findOrCreateCard(): Result<FindOrCreateCardUC.CheckResult> {
            try {
                val container = App.getContainer()
                val checkResult = container!!.findOrCreateCardUC.checkCard(socialInfo)
                return Result(checkResult, null)
            } catch (e: UCException) {
                val localizedMessage = e.getLocalizedMessage()

                // A 4xx response resets the stored user data and restarts the app
                if (localizedMessage.contains("retrofit.RetrofitError: 4")) {
                    App.clearUserData()
                    App.restartApp()
                }

                return Result(null, e)
            }

        }
    }

    /**
     * Continuation that fetchSalt runs after the salt request, on success and on failure alike.
     */
    private interface FinishCallback {
        fun onAction()
    }

    /**
     * Creates the card off the main thread and returns the UCException as its result, or null on
     * success.
     */
    private class CardCreateLoader(
            context: Context,
            private val card: Card,
            private val plasticCardNumber: String,
            private val rrn: String) : AsyncTaskLoader<Exception?>(context) {

        // Ensures the load is started only once per loader instance
        private var loadForced = false

        override fun loadInBackground(): Exception? {
            return createCard()
        }

        /**
         * Same once-per-instance guard as FindOrCreateCardLoader: repeated starts never send a
         * second create request from one instance.
         */
        override fun forceLoad() {
            if (!loadForced) {
                super.forceLoad()
                loadForced = !loadForced
            }
        }

        override fun onStartLoading() {
            forceLoad()
        }

        private fun createCard(): Exception? {
            try {
                val container = App.getContainer()
                // An empty plasticCardNumber selects load(card); otherwise the number and rrn are
                // passed along as well.
                if (this.plasticCardNumber.isEmpty()) {
                    container!!.findOrCreateCardUC.load(this.card)
                } else {
                    container!!.findOrCreateCardUC.load(this.card, this.plasticCardNumber, this.rrn)
                }
            } catch (e: UCException) {
                return e
            }
            return null
        }
    }

    companion object {
        /**
         * Puts the User under USER_DATA, the only source onCreate reads it from.
         */
        fun newInstance(userData: User): RestoreAuthFragment {
            val fragment = RestoreAuthFragment()
            val bundle = Bundle()
            bundle.putParcelable(USER_DATA, userData)
            fragment.arguments = bundle
            return fragment
        }
    }
}
