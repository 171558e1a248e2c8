/*
 * Shows the user's card as a scannable code with a countdown, and manages an extra-payment switch.
 * There are two modes. If the buildCheck setting is empty or oldCreditional is true, the code is a
 * fixed prefix plus the card number, and the switch and timer are hidden. Otherwise
 * BarcodePresenter builds a code that changes every two-minute time block. A CountdownTask on the
 * presenter's Timer feeds the remaining time back through updateTimer. onViewCreated must load the
 * card and create the presenter before the first refreshBarcode.
 */
package com.zalderia.ui.barcode

import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.ModuleRegistry
import com.zalderia.helpers.util.unlockDrawer
import com.zalderia.popups.AlertDialogs
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.models.BankCard
import com.zalderia.staff.models.Card
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.barcode.countdown.CountdownTask
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.ui.cardinfo.CardInfoActivity
import com.zalderia.ui.extrapayment.ExtraPaymentActivity
import com.google.zxing.BarcodeFormat
import kotlinx.android.synthetic.main.fragment_barcode.*
import java.util.Date

class BarcodeFragment : BaseFragment(), BarcodeView {
    companion object Factory {
        fun newInstance() : BarcodeFragment = BarcodeFragment()
    }
    override fun getLayoutId(): Int = R.layout.fragment_barcode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Picks the content by the same legacy-mode test used in setupExtraPayment, so the two must
     * stay in sync. In time-based mode it recomputes the time block first, because buildQrContent
     * reads it. Drawing is posted to the UI thread so the method can be called from any thread.
     * The null-safe code access skips drawing once the view is gone.
     */
    override fun refreshBarcode() {
        val content = if (App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.buildCheck,"")
            .isEmpty() || App.getContainer().preferences.getBoolean2(PreferencesHelper.SettingsKeys.oldCreditional, false)) App.getContainer().preferences.getConfigValue(App.getAppContext(), PreferencesHelper.ParamKeys.barcodePrefix,"") + card.cardNum!! else {
            presenter.pushRemainingTime()
            presenter.buildQrContent()
        }
        activity?.runOnUiThread {
            code?.apply {
                setBackgroundResource(R.color.app_white)
                setImageBitmap(renderCode(content))
            }
        }
    }

    /**
     * Created in onViewCreated and handed to the presenter, which schedules it on its timer.
     */
    lateinit var qrUpdater : CountdownTask

    /**
     * Sizes are in dp; encodeBitmap multiplies them by density. For example, a QR code at density
     * 2.0 is requested at 296 x 296 px. Any codeType other than 1 or 2 falls back to QR.
     */
    private fun renderCode(src : String) = when(codeType) {
        0 -> presenter.encodeBitmap(src, BarcodeFormat.QR_CODE, 148, 148)
        1 -> presenter.encodeBitmap(src, BarcodeFormat.PDF_417,386,150)
        2 -> presenter.encodeBitmap(src, BarcodeFormat.DATA_MATRIX, 144, 144)
        else -> presenter.encodeBitmap(src, BarcodeFormat.QR_CODE, 148, 148)
    }

    /**
     * Assigned in onViewCreated before the presenter is built; the presenter keeps its own
     * reference.
     */
    lateinit var card : Card
    /**
     * 0 is QR, 1 is PDF417, 2 is Data Matrix; cycled by tapping the code.
     */
    var codeType = 0
    fun setupExtraPayment() {
        if (ModuleRegistry.isModuleEnabled("extraPayment")) {
            var bcard = App.getContainer().bankCardManager.bankCard
            generalSwitch.isChecked =
                (bcard?.bindingState == BankCard.BankCardState.ACTIVE)

            // A check change with no bank card reverts the switch and opens the bank-card setup
            // screen; otherwise the code is redrawn with the new extra flag.
            generalSwitch.setOnCheckedChangeListener{_,_->
                bcard = App.getContainer().bankCardManager.bankCard
                if (bcard != null) refreshBarcode()
                else {
                    generalSwitch.isChecked = false
                    startActivity(ExtraPaymentActivity.createIntent(context!!))
                }
            }
            // This click listener, like the one set in legacy mode, is replaced by the one set in
            // onViewCreated after this method returns.
            extraPayText.setOnClickListener{
                generalSwitch.isChecked = !generalSwitch.isChecked
            }

            // Legacy mode shows an explanatory message instead of the switch, and hides the timer
            // because the code does not change over time.
            if (App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.buildCheck,"").isEmpty()
                || App.getContainer().preferences.getBoolean2(PreferencesHelper.SettingsKeys.oldCreditional, false)) {
                extraPayText.setText(R.string.do_not_extrapay)
                extraPayText.visibility = View.VISIBLE
                extraPayText.setOnClickListener{
                    AlertDialogs.showPlainMessage(activity!!, getString(R.string.do_not_extrapay_expanded))
                }

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    extraPayText.gravity = 4
                }

                generalSwitch.visibility = View.GONE
                timer.visibility = View.GONE
            }
        } else {
            generalSwitch.visibility = View.GONE
            extraPayText.visibility = View.GONE

            if (App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.buildCheck,"").isEmpty()
                || App.getContainer().preferences.getBoolean2(PreferencesHelper.SettingsKeys.oldCreditional, false)) timer.visibility = View.GONE
        }
    }

    override fun isSwitchChecked(): Boolean {
        // The synthetic view reference is null once the view is destroyed, so this reports false
        // then.
        return generalSwitch != null && generalSwitch.isChecked
    }

    private lateinit var presenter: BarcodePresenter

    override val density: Float
        get() = activity?.let{activity!!.application.resources.displayMetrics.density} ?: 1.0f


    override fun updateTimer(remainingMillis: Long) {
        activity?.runOnUiThread{
            val date = Date(remainingMillis)
            // the remaining time is shown as at most 1:59
            if (date.minutes > 2){
                date.minutes = 1
                date.seconds = 59
            }
            timer?.apply {
                text = CountdownTask.timeFormat.format(date)
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity is MainActivity) ActivityToolbarSetup.setupToolbar(activity as MainActivity, R.string.barcode_title, R.drawable.ic_menu)
        else ActivityToolbarSetup.setupToolbar(activity as AppCompatActivity, R.string.barcode_title, R.drawable.ic_back)

        // Must come before the presenter is constructed and before refreshBarcode, which read the
        // card.
        card = App.getContainer().cardUseCase.card

        setupExtraPayment()

        qrUpdater =
            CountdownTask(
                this
            )
        presenter = BarcodePresenter(this, qrUpdater, card)
        // Seeds the countdown before the timer's first tick, which fires with no delay.
        presenter.pushRemainingTime()
        presenter.startTimer()
        // Runs after the presenter exists, since rendering goes through it.
        refreshBarcode()

        generalSwitch.setOnClickListener {
            refreshBarcode()
            presenter.updateTime()
        }

        extraPayText.setOnClickListener{
            refreshBarcode()
            presenter.updateTime()
        }

        // tapping the code cycles through QR, PDF417 and Data Matrix
        code.setOnClickListener{
            // Steps 0 to 1 to 2 and back to 0.
            codeType = (codeType+1) % 3
            presenter.updateTime()
            refreshBarcode()
        }

    }

    override fun onDestroy() {
        // Cancels the presenter's timer so the countdown stops calling into this fragment.
        presenter.stopTimer()
        generalSwitch?.setOnClickListener(null)
        extraPayText?.setOnClickListener(null)
        code?.setOnClickListener (null)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.m_barcode, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId) {
            android.R.id.home -> {
                // Inside MainActivity the home button opens the drawer. Elsewhere it goes back and
                // unlocks the drawer.
                if (activity is MainActivity) activity!!.findViewById<DrawerLayout>(R.id.root).openDrawer(Gravity.START)
                else {
                    activity!!.onBackPressed()
                    activity!!.findViewById<DrawerLayout>(R.id.root).unlockDrawer()
                }
                hideKeyboard()
            }
            R.id.barCodeInfoIcon -> {
                startActivity(CardInfoActivity.createIntent(context!!))
            }
        }
        // Returns true for every item, including ones not handled above.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
