/*
 * Shows the stored profile card in read-only fields and lets the user switch to an edit mode, pick
 * a birth date and send the changes. ProfilePresenter loads the card and calls back showCard and
 * then updateUi. The mode field decides whether the fields are enabled, the send button is shown
 * and the edit menu item is visible. Sending validates through the presenter and then runs
 * ProfileLoader on the activity's LoaderManager, which saves off the main thread and returns any
 * UCException; on success the fragment returns to INFO and reloads. The toolbar icon and the
 * drawer lock depend on whether the host is MainActivity.
 */
package com.zalderia.ui.profile

import android.app.LoaderManager
import android.content.AsyncTaskLoader
import android.content.Context
import android.content.Loader
import android.os.Build
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatEditText
import android.telephony.PhoneNumberUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.ErrorHandler
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.lockDrawer
import com.zalderia.helpers.util.showView
import com.zalderia.helpers.util.unlockDrawer
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.models.Card
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.usecases.exception.UCException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ProfileFragment : BaseFragment(), ProfileView {

    /**
     * Filled from the edit fields only when the send button is pressed, then passed on to
     * saveCard.
     */
    lateinit var name: String
    lateinit var surname: String
    lateinit var email: String
    lateinit var birthDate: String

    /**
     * Holds the date the birthday picker opens on: the current time set in onCreate until the user
     * picks a date, then the picked day.
     */
    lateinit var calendar: Calendar
    /**
     * Pattern for the picked birth date, so the 5th of March is written as 05.03 followed by the
     * four-digit year.
     */
    lateinit var dateFormat: SimpleDateFormat

    /**
     * Kept from onCreateOptionsMenu so updateMenuVisibility can reach the edit item; while it is
     * null the item keeps its inflated visibility.
     */
    private var optionsMenu: Menu? = null

    /**
     * INFO shows the card read-only; EDIT enables the fields and the send button. updateUi applies
     * the value to the views.
     */
    var mode = EditMode.INFO

    enum class EditMode {
        INFO, EDIT
    }

    companion object Factory {
        fun create(): ProfileFragment {
            return ProfileFragment()
        }
    }

    lateinit var presenter: ProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so there would be no edit action and no home handling.
        setHasOptionsMenu(true)
        calendar = Calendar.getInstance()
        dateFormat = SimpleDateFormat("dd.MM.yyyy")
        // Created here so it exists before onViewCreated calls loadProfile.
        presenter = ProfilePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadProfile runs updateUi, which sets the toolbar by mode; the updateToolbar call below
        // runs afterwards, so the first toolbar follows the host instead.
        presenter.loadProfile()
        // Tapping the background container takes focus off the edit fields.
        requireView().findViewById<View>(R.id.layout).setOnClickListener {
            focusView(it)
        }
        updateToolbar(activity is MainActivity)
    }

    private fun focusView(view: View) {
        view.requestFocus()
        view.requestFocusFromTouch()
    }

    private fun updateToolbar(toDrawer: Boolean) {
        // A true toDrawer picks the menu icon, otherwise the back icon. From onViewCreated it
        // follows the host; from updateUi it follows the mode, so EDIT always shows the back icon.
        if (toDrawer) ActivityToolbarSetup.setupToolbar(
            activity as AppCompatActivity, R.string.profile_title, R.drawable.ic_menu)
        else ActivityToolbarSetup.setupToolbar(
            activity as AppCompatActivity, R.string.profile_title, R.drawable.ic_back)
        // Outside MainActivity, a DrawerLayout found under R.id.root is locked on every toolbar
        // update; the home handler unlocks it when leaving the screen.
        if (activity !is MainActivity) activity!!.findViewById<DrawerLayout>(R.id.root)?.lockDrawer()
    }

    /**
     * Saves the card in the background through the loader with id 24 and shows a loading state
     * from loader creation until the result arrives.
     */
    private fun saveCard(name: String, surname: String, email: String, birthDate: String) {
        if (activity != null) {
            val callbacks = object: LoaderManager.LoaderCallbacks<Exception?> {
                override fun onLoadFinished(loader: Loader<Exception?>, data: Exception?) {
                    if (activity != null) {
                        // A true result is treated as a failed save: only the loading state is
                        // cleared, and the fragment keeps its mode and the typed values.
                        if (ErrorHandler.handleError(activity!!, data)) {
                            hideLoading()
                            return
                        }
                        // On success: back to read-only, re-read the stored card, then destroy the
                        // loader so the next save starts with a fresh ProfileLoader whose one-shot
                        // flag is unset.
                        mode = EditMode.INFO
                        presenter.loadProfile()
                        updateUi()
                        activity!!.loaderManager.destroyLoader(24)
                        hideLoading()
                    }
                }

                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Exception?> {
                    showLoading()
                    // The card normally comes from args; the Card built from saveCard's parameters
                    // is used only when args holds none.
                    return ProfileLoader(context!!, args!!.getParcelable<Card>("card") ?: Card(name, surname, email, birthDate))
                }

                override fun onLoaderReset(loader: Loader<Exception?>) {}
            }
            val args = Bundle()
            // The card travels in the bundle so that restartLoader hands the newest values to the
            // new loader.
            args.putParcelable("card", Card(name, surname, email, birthDate))
            setArguments(args)
            // No loader under 24 means one is created; a started one is replaced with the new
            // card; otherwise initLoader is used, which creates a loader only when none is
            // registered under the id.
            if (activity!!.loaderManager.getLoader<Exception?>(24) == null)
                activity!!.loaderManager.initLoader(24, args, callbacks)
            else if (activity!!.loaderManager.getLoader<Exception?>(24).isStarted)
                activity!!.loaderManager.restartLoader(24, args, callbacks)
            else
                activity!!.loaderManager.initLoader(24, args, callbacks)
        }
    }

    /**
     * Runs updateCard on a background thread and delivers the caught UCException, or null on
     * success, to onLoadFinished.
     */
    private class ProfileLoader(context: Context, private val card: Card):
        AsyncTaskLoader<Exception?>(context) {

        /**
         * Makes one loader instance start its save at most once, even when onStartLoading runs
         * again after the host is restarted.
         */
        private var forceLoaded = false
        override fun forceLoad() {
            if (!forceLoaded) {
                super.forceLoad()
                forceLoaded = true
            }
        }

        override fun onStartLoading() {
            forceLoad()
        }

        override fun loadInBackground(): Exception? = saveCard()

        /**
         * Only UCException becomes a result; any other exception from updateCard is not caught
         * here.
         */
        fun saveCard(): Exception? {
            return try {
                App.getContainer().findOrCreateCardUC.updateCard(card)
                null
            } catch (e: UCException) {
                e
            }
        }
    }

    /**
     * Fills every field from the card and the stored registration phone, then attaches the
     * birthday and send listeners, replacing those from any earlier call.
     */
    override fun showCard(card: Card) {
        requireView().findViewById<TextInputEditText>(R.id.profileNameText).setText(card.firstName)
        requireView().findViewById<TextInputEditText>(R.id.profileSurNameText).setText(card.lastName)
        requireView().findViewById<TextInputEditText>(R.id.profileEmailText).setText(card.email)
        requireView().findViewById<AppCompatEditText>(R.id.profileBirthdayText).setText(card.birthDate)
        // The two-argument formatNumber, given the default locale's country code, exists from
        // Lollipop on; older versions use the one-argument form. A missing stored phone is passed
        // as an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            requireView().findViewById<TextInputEditText>(R.id.profilePhoneText).setText(PhoneNumberUtils.formatNumber(
                App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.registrationPhone, ""), Locale.getDefault().country))
        else
            requireView().findViewById<TextInputEditText>(R.id.profilePhoneText).setText(PhoneNumberUtils.formatNumber(
                App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.registrationPhone, "")))

        requireView().findViewById<AppCompatEditText>(R.id.profileBirthdayText).setOnClickListener {
            // Focus moves to the container first, so no text field keeps focus while the dialog is
            // open.
            focusView(requireView().findViewById(R.id.layout))
            // The picker opens on the date in calendar; a pick updates calendar and writes it to
            // the field with dateFormat.
            val dpd = com.shagi.materialdatepicker.date.DatePickerFragmentDialog.newInstance(com.shagi.materialdatepicker.date.DatePickerFragmentDialog.OnDateSetListener { v, year, month, dayOfMonth ->
                calendar.set(year, month, dayOfMonth)
                requireView().findViewById<AppCompatEditText>(R.id.profileBirthdayText).setText(dateFormat.format(calendar.time)) },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            val limit = Calendar.getInstance()
            // The latest selectable date is today 18 years ago: in year Y, the same day in year
            // Y-18.
            limit.set(Calendar.YEAR, limit.get(Calendar.YEAR) - 18)
            dpd.setMaxDate(limit.timeInMillis)

            // the earliest date is counted back from the latest allowed one
            limit.set(Calendar.YEAR, limit.get(Calendar.YEAR) - 85)
            // Because limit already holds Y-18, the earliest selectable day is the same day in
            // year Y-103.
            dpd.setMinDate(limit.timeInMillis)

            dpd.setAccentColor(resources.getColor(R.color.colorPrimary))
            dpd.setOkColor(resources.getColor(R.color.colorOnPrimary))
            dpd.setCancelColor(resources.getColor(R.color.colorOnPrimary))

            dpd.setStyle(dpd.theme, R.style.PopupThemeForDatePicker)
            dpd.show(fragmentManager, "datePicker")
        }

        requireView().findViewById<MaterialButton>(R.id.profileButtonSendProfile).setOnClickListener {
            name = requireView().findViewById<TextInputEditText>(R.id.profileNameText).text.toString()
            surname = requireView().findViewById<TextInputEditText>(R.id.profileSurNameText).text.toString()
            email = requireView().findViewById<TextInputEditText>(R.id.profileEmailText).text.toString()
            birthDate = requireView().findViewById<AppCompatEditText>(R.id.profileBirthdayText).text.toString()
            // validateInput checks only name, surname and email and shows its own dialog on
            // failure; the birth date is sent as typed or picked.
            if (presenter.validateInput(name, surname, email, activity)) {
                saveCard(name, surname, email, birthDate)
            }
        }
    }

    /**
     * In INFO, focus moves from the name field to the profile layout before the fields are
     * disabled, and the send button is hidden; EDIT enables the fields and shows the button. Both
     * then sync the edit item and the toolbar to the mode.
     */
    override fun updateUi() {
        if (mode == EditMode.INFO) {
            requireView().findViewById<TextInputEditText>(R.id.profileNameText).clearFocus()
            requireView().findViewById<LinearLayout>(R.id.layoutProfile).requestFocus()
            requireView().findViewById<TextInputEditText>(R.id.profileNameText).isEnabled = false
            requireView().findViewById<TextInputEditText>(R.id.profileSurNameText).isEnabled = false
            requireView().findViewById<TextInputEditText>(R.id.profileEmailText).isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.profileBirthdayText).isEnabled = false
            requireView().findViewById<MaterialButton>(R.id.profileButtonSendProfile).hideView()
        } else {
            requireView().findViewById<TextInputEditText>(R.id.profileNameText).isEnabled = true
            requireView().findViewById<TextInputEditText>(R.id.profileSurNameText).isEnabled = true
            requireView().findViewById<TextInputEditText>(R.id.profileEmailText).isEnabled = true
            requireView().findViewById<AppCompatEditText>(R.id.profileBirthdayText).isEnabled = true
            requireView().findViewById<MaterialButton>(R.id.profileButtonSendProfile).showView()
        }
        updateMenuVisibility()
        updateToolbar(mode == EditMode.INFO)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        optionsMenu = menu
        inflater.inflate(R.menu.m_edit, menu)
    }

    /**
     * Home in EDIT drops the typed values by switching to INFO and reloading the stored card. Home
     * in INFO opens the drawer in MainActivity, or else goes back and unlocks the drawer locked by
     * updateToolbar. Any home press hides the keyboard.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_edit -> {
                mode = EditMode.EDIT
                updateUi()
            }
            android.R.id.home -> {
                if (mode == EditMode.EDIT) {
                    mode = EditMode.INFO
                    presenter.loadProfile()
                } else {
                    if (activity is MainActivity) activity!!.findViewById<DrawerLayout>(R.id.root).openDrawer(Gravity.START)
                    else {
                        activity!!.onBackPressed()
                        activity!!.findViewById<DrawerLayout>(R.id.root)?.unlockDrawer()
                    }
                }
                this.hideKeyboard()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateMenuVisibility() {
        // The edit item is visible only in INFO.
        optionsMenu?.findItem(R.id.action_edit)?.isVisible = mode == EditMode.INFO
    }
}
