/*
 * Lets the user load an existing card by card number and rrn, or by personal data alone when both
 * fields are left empty, and then moves to FinishCardFragment. A click writes the fields into the
 * User and calls loadCard, which runs CardLoader on the activity's LoaderManager under id 24.
 * CardLoader calls the find-or-create use case in the background and returns a UCException instead
 * of throwing it. onLoadFinished passes that result to ErrorHandler. Unless ErrorHandler returns
 * true, fetchSalt stores the current salt before the finish screen is shown.
 */
package com.zalderia.ui.auth

import android.app.LoaderManager
import android.content.AsyncTaskLoader
import android.content.Context
import android.content.Loader
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.Toast
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ErrorHandler
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.staff.models.Card
import com.zalderia.staff.models.Salt
import com.zalderia.uimodels.User
import com.zalderia.usecases.exception.UCException
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class LoadExistingCardFragment : AuthAbstractFragment() {

    lateinit var user: User

    companion object {
        fun newInstance(user: User): LoadExistingCardFragment {
            val fragment = LoadExistingCardFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(USER_DATA, user)
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unlike in the other auth fragments, user is read here rather than in onCreate, so it is
        // assigned only once the view exists.
        user = arguments?.getParcelable(USER_DATA)!!
        requireView().findViewById<MaterialButton>(R.id.authLoadingCardButton).setOnClickListener {
            val cardNumber = requireView().findViewById<TextInputEditText>(R.id.authLoadingCardNumberText)
            val rrn = requireView().findViewById<TextInputEditText>(R.id.authLoadingCardRrnText)
            val cardNumberIsEmpty = cardNumber.text!!.isEmpty()
            val rrnNumberIsEmpty = rrn.text!!.isEmpty()
            // Exactly one filled field shows a toast and stops the click; both empty or both
            // filled go on. For example, a filled number with a blank rrn stops here. Both blank
            // loads by personal data only, because performLoad then sees an empty card number.
            if (cardNumberIsEmpty && !rrnNumberIsEmpty) {
                Toast.makeText(context, "Пожалуйста, введите номер карты.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (!cardNumberIsEmpty && rrnNumberIsEmpty) {
                Toast.makeText(context, "Пожалуйста, введите rrn", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            user.apply {
                plasticCardNumber = cardNumber.text.toString()
                this.rrn = rrn.text.toString()
            }
            // The birth date is always passed empty from this screen.
            loadCard(user.firstName,
                    user.surName,
                    user.email,
                    "",
                    user.plasticCardNumber,
                    user.rrn)
        }
    }

    override fun getLayoutId() = R.layout.fragment_auth_load_existing_card
    override fun getTitleRes() = R.string.auth_load_existing_card_title
    override fun isCloseIconShown() = false

    private fun loadCard(firstName: String, surName: String, email: String, birthDate: String, plasticCardNumber: String, rrn: String) {
        activity?.let {
            // onCreateLoader takes the card number and rrn captured from this loadCard call and
            // reads only the Card from the args bundle.
            val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Exception?> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Exception?> {
                    val context = context!!
                    val card = args!!.getParcelable<Card>("card")!!
                    return CardLoader(context, card, plasticCardNumber, rrn)
                }

                override fun onLoadFinished(loader: Loader<Exception?>, data: Exception?) {
                    activity?.let {
                        // When ErrorHandler returns true, the flow ends here. A null data means
                        // the use case threw no UCException.
                        if (ErrorHandler.handleError(requireActivity(), data)) return
                        fetchSalt(object : CardLoadCallback {
                            override fun onSuccess() {
                                ac.showFragment(FinishCardFragment.newInstance(user), "authFragmentFinish")
                            }
                        })
                        // The loader is destroyed right after the salt request is sent, without
                        // waiting for its callback, so the next loadCard creates a fresh loader.
                        ac.loaderManager.destroyLoader(24)
                    }
                }

                override fun onLoaderReset(loader: Loader<Exception?>) {}
            }

            val args = Bundle().apply {
                putParcelable("card", Card(firstName, surName, email, birthDate))
                putString("plasticCardNumber", plasticCardNumber)
                putString("rrn", rrn)
            }

            // A started loader is restarted, which builds a new CardLoader with these args.
            // Otherwise initLoader creates a loader, or keeps an existing unstarted one under id
            // 24 and attaches these callbacks.
            if (ac.loaderManager.getLoader<Exception?>(24) != null) {
                val loader = ac.loaderManager.getLoader<Exception?>(24)
                if (loader.isStarted) {
                    ac.loaderManager.restartLoader(24, args, loaderCallbacks)
                    return
                }
            }

            ac.loaderManager.initLoader(24, args, loaderCallbacks)
        }
    }

    // Stores the current salt before continuing; a failure continues without a new one.
    private fun fetchSalt(callback: CardLoadCallback?) {
        // The request is made only when a token is stored. Without one, no request is sent and the
        // callback is not invoked.
        val credentials = APIClient.loadCredentials(App.getAppContext())
        if (!StringUtils.isNullOrEmpty(credentials.token)) {
            val api = App.createApi(credentials)
            api.getCurrentSalt(object : Callback<Salt> {
                override fun success(salt: Salt, response: Response) {
                    // The salt text is saved under buildCheck before the callback moves on to the
                    // finish screen.
                    App.getContainer().preferences.putString2(PreferencesHelper.SettingsKeys.buildCheck, salt.text)
                    callback?.onSuccess()
                }

                override fun failure(error: RetrofitError) {
                    // A salt stored earlier is kept; with none, buildCheck stays empty and the
                    // config loader asks for it again at the next start.
                    callback?.onSuccess()
                }

            })
        }
    }

    private class CardLoader(context: Context, private val card: Card, private var plasticCardNumber: String, private var rrn: String)
        : AsyncTaskLoader<Exception?>(context) {

        /**
         * Reset only by creating a new loader, which restartLoader does.
         */
        private var started = false

        // Starts loading only once per loader instance.
        override fun forceLoad() {
            // started becomes true after the first real load, so a later onStartLoading on the
            // same instance does not repeat the use-case call.
            if (!started) {
                super.forceLoad()
                started = !started
            }
        }

        override fun onStartLoading() {
            forceLoad()
        }

        override fun loadInBackground(): Exception? {
            return performLoad()
        }

        fun performLoad(): Exception? {
            try {
                // An empty card number selects the personal-data-only overload; any other value
                // also passes the number and rrn.
                if (plasticCardNumber.isEmpty()) {
                    App.getContainer().findOrCreateCardUC.load(card)
                } else {
                    App.getContainer().findOrCreateCardUC.load(card, plasticCardNumber, rrn)
                }
                return null
            } catch (e: UCException) {
                return e
            }
        }

    }

    private interface CardLoadCallback {
        fun onSuccess()
    }

}
