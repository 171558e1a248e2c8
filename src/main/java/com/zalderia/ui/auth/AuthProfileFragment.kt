/*
 * Collects a newly registered user's name, surname, email and birth date, prefilled from the User
 * passed in, and submits them as a Card. A send click copies the fields into the string properties
 * and validates them. It then runs a CardLoader under loader id 24, which calls the card use case
 * off the main thread. The loader's result goes to handleLoadResult, which either lets
 * ErrorHandler report the exception or fetches the current salt and then opens MainActivity. The
 * calendar field is shared by the picker's starting date and its date-set callback.
 */
package com.zalderia.ui.auth

import android.app.LoaderManager
import android.content.AsyncTaskLoader
import android.content.Context
import android.content.Intent
import android.content.Loader
import android.os.Build
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatEditText
import android.telephony.PhoneNumberUtils
import android.view.View
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.EmailValidator
import com.zalderia.helpers.ErrorHandler
import com.zalderia.popups.AlertDialogs
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.models.Card
import com.zalderia.staff.models.Salt
import com.zalderia.ui.activities.MainActivity
import com.zalderia.uimodels.User
import com.zalderia.usecases.exception.UCException
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class AuthProfileFragment : AuthAbstractFragment(){

    lateinit var userData: User
    lateinit var calendar: Calendar
    lateinit var dateFormat: SimpleDateFormat

    /**
     * Set from the input fields on each send click, before validateFields reads them; because they
     * are lateinit, reading them earlier throws.
     */
    lateinit var name : String
    lateinit var surname : String
    lateinit var email : String
    lateinit var birthDate : String

    companion object Factory {
        /**
         * The User travels in the arguments under USER_DATA, so onCreate can read it back, also
         * after the fragment is recreated.
         */
        fun newInstance(userData: User): AuthProfileFragment {
            val fragment = AuthProfileFragment()
            val bundle = Bundle()
            bundle.putParcelable(USER_DATA, userData)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Both the arguments and the parcelable must be present, or the !! throws; registerCard
        // later adds a card entry to these same arguments.
        userData = arguments!!.getParcelable(USER_DATA)!!
        calendar = Calendar.getInstance()
        // Day and month are zero-padded to two digits, e.g. day 5 of month 2 gives 05.02. followed
        // by the four-digit year; this string is sent as the card's birth date.
        dateFormat = SimpleDateFormat("dd.MM.yyyy")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fill user initial data
        view.findViewById<TextInputEditText>(R.id.authProfileNameText).setText(userData.firstName)
        view.findViewById<TextInputEditText>(R.id.authProfileSurNameText).setText(userData.surName)
        view.findViewById<TextInputEditText>(R.id.authProfileEmailText).setText(userData.email)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the number is formatted for the default locale's country; older
            // versions use the one-argument overload. With no stored phone, the empty default is
            // formatted.
            view.findViewById<TextInputEditText>(R.id.authProfilePhoneText).setText(PhoneNumberUtils.formatNumber(App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.registrationPhone, ""), Locale.getDefault().country))
        } else {
            view.findViewById<TextInputEditText>(R.id.authProfilePhoneText).setText(PhoneNumberUtils.formatNumber(App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.registrationPhone, "")))
        }

        // Display date picker
        view.findViewById<AppCompatEditText>(R.id.authProfileBirthdayText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dateSetListener = object : DatePickerFragmentDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePickerFragmentDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        // Writing into the shared calendar makes the next picker open on the date
                        // just chosen; before any pick it holds the current time.
                        calendar.set(year, monthOfYear, dayOfMonth)
                        requireView().findViewById<AppCompatEditText>(R.id.authProfileBirthdayText).setText(dateFormat.format(calendar.time))
                    }
                }

                val dpd = DatePickerFragmentDialog.newInstance(dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH))

                // The same calendar is moved back again for the lower bound
                val limitDate = Calendar.getInstance()
                // With current year Y, the latest pickable day falls in Y−18, and the earliest
                // below falls in Y−18−85 = Y−103, both on today's month and day.
                limitDate.set(Calendar.YEAR, limitDate.get(Calendar.YEAR) - 18)
                dpd.setMaxDate(limitDate.timeInMillis)

                limitDate.set(Calendar.YEAR, limitDate.get(Calendar.YEAR) - 85)
                dpd.setMinDate(limitDate.timeInMillis)

                dpd.setAccentColor(resources.getColor(R.color.colorPrimary))
                dpd.setOkColor(resources.getColor(R.color.colorOnPrimary))
                dpd.setCancelColor(resources.getColor(R.color.colorOnPrimary))

                dpd.setStyle(dpd.theme, R.style.PopupThemeForDatePicker)

                dpd.show(fragmentManager, "datePicker")
            }
        })

        view.findViewById<MaterialButton>(R.id.authProfileButtonSendProfile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Fields are read fresh on every click, so edits made after a failed validation
                // are picked up.
                name = requireView().findViewById<TextInputEditText>(R.id.authProfileNameText).text.toString()
                surname = requireView().findViewById<TextInputEditText>(R.id.authProfileSurNameText).text.toString()
                email = requireView().findViewById<TextInputEditText>(R.id.authProfileEmailText).text.toString()
                birthDate = requireView().findViewById<AppCompatEditText>(R.id.authProfileBirthdayText).text.toString()

                if (validateFields()) registerCard(name, surname, email, birthDate)
            }
        })
    }

    /**
     * Checks run in order: first an empty name, surname or email, then the email format. The first
     * failing check shows its message and returns false, so each click shows at most one dialog.
     */
    private fun validateFields(): Boolean {

        if (name.isEmpty() || surname.isEmpty() || email.isEmpty()) {
            AlertDialogs.showPlainMessage(activity!!, getString(R.string.error_reg_fill))
            return false
        }

        if (!EmailValidator().isValid(email)) {
            AlertDialogs.showPlainMessage(activity!!, getString(R.string.error_reg_email))
            return false
        }

        return true
    }

    private fun registerCard(name: String, surname: String, email: String, birthDate: String) {
        // Nothing is started while the fragment is detached.
        if (activity == null) return

        val mainCallback = object : LoaderManager.LoaderCallbacks<Exception> {
            override fun onLoadFinished(loader: Loader<Exception>, e: Exception?) {
                handleLoadResult(loader, e)
            }

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Exception> {
                showLoading()
                // The card normally comes from the bundle given to initLoader or restartLoader;
                // the captured values are used only when that entry is missing.
                return CardLoader(context!!, args!!.getParcelable("card") ?: Card(name, surname, email, birthDate))
            }

            override fun onLoaderReset(loader: Loader<Exception>) = Unit
        }

        val bundle = Bundle()
        bundle.putParcelable("card", Card(name, surname, email, birthDate))

        // Also copies the card into the fragment's arguments, replacing any card entry from an
        // earlier click.
        arguments!!.putAll(bundle)

        // A loader already started under id 24 is restarted so the new card is used. Otherwise
        // initLoader creates one, or reuses an existing one without calling onCreateLoader.
        if (ac.loaderManager.getLoader<Any>(24) != null && ac.loaderManager.getLoader<Any>(24).isStarted) {
            ac.loaderManager.restartLoader(24, bundle, mainCallback)
            return
        }
        ac.loaderManager.initLoader(24, bundle, mainCallback)
    }

    private class CardLoader(context: Context, private val card: Card) : AsyncTaskLoader<Exception>(context) {

        /**
         * Limits each CardLoader instance to a single background submission.
         */
        private var loadRequested = false

        override fun loadInBackground(): Exception? {
            return submitCard()
        }

        override fun forceLoad() {
            // onStartLoading can fire again for the same loader when it is started anew. After the
            // first call, loadRequested is true, so the card is not sent twice.
            if (!loadRequested) {
                super.forceLoad()
                loadRequested = !loadRequested
            }
        }

        override fun onStartLoading() {
            forceLoad()
        }

        /**
         * Returns the UCException as the load result instead of throwing it; null means the update
         * succeeded. Other exception types are not caught here.
         */
        fun submitCard(): Exception? {
            try {
                App.getContainer().findOrCreateCardUC.updateCard(card)
            } catch (e: UCException) {
                return e
            }

            return null
        }
    }

    private fun handleLoadResult(loader: Loader<Exception>, e: Exception?) {
        if (activity == null) return

        // A true result ends the flow here: the loading indicator is hidden and the loader is
        // kept.
        if (ErrorHandler.handleError(activity!!, e)) {
            hideLoading()
            return
        }

        // MainActivity opens only once the salt step reports ready.
        fetchSalt(object : ReadyCallback {
            override fun onReady() {
                startActivity(Intent(activity, MainActivity::class.java))

                ac.finish()
            }
        })

        // Runs right away, before the salt request answers, so a later registerCard starts a fresh
        // loader.
        ac.loaderManager.destroyLoader(24)
        hideLoading()
    }

    private interface ReadyCallback {
        fun onReady()
    }

    /**
     * Without a stored token no request is made and callback is never called, so the user stays on
     * this screen.
     */
    private fun fetchSalt(callback: ReadyCallback?) {
        val credentials = APIClient.loadCredentials(App.getAppContext())

        if (!StringUtils.isNullOrEmpty(credentials.token)) {
            App.createApi(credentials).getCurrentSalt(object : Callback<Salt> {

                override fun success(salt: Salt, response: Response) {
                    // The salt text is saved under buildCheck before the caller continues.
                    App.getContainer().preferences.putString2(PreferencesHelper.SettingsKeys.buildCheck, salt.text)

                    callback?.onReady()
                }

                override fun failure(error: RetrofitError) {
                    // The previously stored value is kept and the flow continues; with none,
                    // buildCheck stays empty and the config loader asks for it again at the next start.
                    callback?.onReady()
                }
            })
        }
    }

    override fun getLayoutId() = R.layout.fragment_auth_profile

    override fun isCloseIconShown() = true

    override fun getTitleRes() = R.string.auth_profile_title
}
