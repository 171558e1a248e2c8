/*
 * Shows the main screen for an account with an attached card. After the shared setup in
 * MainFragmentBase, it sets up the QR payment button from a config flag, loads the partners image
 * and refreshes the card balance. Card data goes through MainPresenter, which reads the stored
 * card and calls back showCard or hideCard. The balance request updates that stored card and asks
 * the presenter to redraw it. Camera access for the QR scanner is a small loop: openQrScanner
 * checks cameraPermissionGranted, otherwise checks or requests the permission, and re-enters
 * openQrScanner once it is granted.
 */
package com.zalderia.ui.main

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.RoundedCornersTransformation
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.showView
import com.zalderia.popups.ConfirmDialogs
import com.zalderia.staff.api.responses.BalanceResponse
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.api.tools.PicassoProvider
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.models.Card
import com.zalderia.ui.qrpayment.QrPaymentActivity

import kotlinx.android.synthetic.main.fragment_main.*

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class CardMainFragment : MainFragmentBase() {

    /**
     * The card last passed to showCard. Until showCard runs it is a blank Card(), and that blank
     * card is what the balance success handler updates.
     */
    private var card: Card? = Card()
    /**
     * Set only after a granted check or a granted permission result, and never cleared. Once it is
     * true, openQrScanner starts the scanner directly.
     */
    private var cameraPermissionGranted = false

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed the
     * fragment.
     */
    private val handler = Handler()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base call runs first, so the toolbar, the news list and presenter.loadNews are set
        // up before the card-specific views.
        super.onViewCreated(view, savedInstanceState)
        setupQrButton()
        val pic = PicassoProvider.getPicasso(context)
                .load(R.drawable.ic_launcher)
                .transform(RoundedCornersTransformation(4, 0))
                .fit()
        pic.into(mainScreenPartnersImage)
        loadCardBalance()
    }

    private fun setupQrButton() {
        val pref = App.getContainer().preferences
        // The value defaults to "disable" when the key is absent. A value that is neither "enable"
        // nor "disable" matches no branch, which leaves the button as the layout defines it and
        // gives it no listener.
        val status = pref.getConfigValue(context, "features/qrPayment", "disable")
        if (status == "disable") {
            val button = qrScannerButton
            button.hideView()
        } else if (status == "enable") {
            val button = qrScannerButton
            button.showView()
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The click goes through the presenter, which calls straight back into
                    // openQrScanner on this fragment.
                    presenter.openQrScanner()
                }
            })
        }
    }

    /**
     * 103 is the request code for the scanner result. If permission is not yet known,
     * checkCameraPermission can call back here, and by then the flag is true, so the activity
     * starts.
     */
    override fun openQrScanner() {
        if (cameraPermissionGranted) {
            startActivityForResult(QrPaymentActivity.createIntent(context!!), 103)
        } else {
            checkCameraPermission()
        }
    }

    private fun checkCameraPermission() {
        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        val rc: Int = ActivityCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        if (rc == PackageManager.PERMISSION_GRANTED) {
            cameraPermissionGranted = true
            // Re-enters openQrScanner now that the flag is true, so an already granted permission
            // opens the scanner on the same tap.
            openQrScanner()
        } else {
            requestCameraPermission()
        }
    }

    private fun requestCameraPermission() {
        Log.w("Barcode-reader", "Camera permission is not granted. Requesting permission")

        val permissions = arrayOf(Manifest.permission.CAMERA)

        // Request code 2 must match the check in onRequestPermissionsResult. The fragment's own
        // requestPermissions delivers the result to this fragment.
        requestPermissions(permissions, 2)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 2) {
            // A denied or empty result, as from a cancelled request, falls through and leaves the
            // flag false, so the next tap goes through the check again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Barcode-reader", "Camera permission granted - initialize the camera source")
                cameraPermissionGranted = true
                openQrScanner()
                return
            }
        } else {
            Log.d("Barcode-reader", "Got unexpected permission result: " + requestCode)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun showCard(card: Card) {
        this.card = card

        if (this.card != null) {
            val cardWidget = this.cardWidget
            // cardWidget is null when the fragment's view is absent; the card is still stored, but
            // nothing is drawn.
            if (cardWidget != null) {
                cardWidget.visibility = View.VISIBLE
                cardWidget.setAvailableBalance(card.amount)
                cardWidget.setBalance(card.balance)
                cardWidget.setDate(card.getUpdateTime())
                cardWidget.setCardBackground(R.color.colorPrimary)

                // substring(12) keeps the characters from index 12 onward, so a 16-digit number
                // such as 1234567812345678 shows as "**** **** **** 5678".
                cardWidget.setCardNumber("**** **** **** " + card.cardNum?.substring(12))
                cardWidget.setOnClickListener(BarcodeClickListener(cardWidget, card, this))

                cardWidget.invalidate()
            }
        }
    }

    private fun loadCardBalance() {
        // Draws the stored card first, so it appears without waiting for the network; the request
        // below then refreshes it.
        presenter.updateCardView()
        val restart = RestartClickListener
        val dismiss = DismissClickListener

        // The lambda is the error hook given to the API builder. It sets the oldCreditional
        // preference and shows a restart prompt on the UI thread, where RestartClickListener
        // clears user data and restarts the app, and DismissClickListener only closes the dialog.
        App.createApiWithOptions(APIClient.loadCredentials(activity as Context?)) { code, message ->
            App.getContainer().preferences.putBoolean2(PreferencesHelper.SettingsKeys.oldCreditional, true)
            activity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    val message = getString(R.string.message_before_restart)
                    ConfirmDialogs.showConfirm(activity!!, message, restart, dismiss)
                }
            })
        }.getCardBalance(object : Callback<BalanceResponse> {
            override fun success(resp: BalanceResponse, response: Response) {
                // The balance is applied and the card redrawn through handler, on the fragment's
                // creating thread, after this callback returns.
                handler.post(object : Runnable {
                    override fun run() {
                        val cardUseCase = App.getContainer().cardUseCase
                        cardUseCase.updateBalance(card!!, resp)
                        presenter.updateCardView()
                    }
                })
            }

            override fun failure(error: RetrofitError) {
                // The toast uses the application context rather than the fragment's. The card is
                // then redrawn from stored data, which this failure leaves as it was.
                Toast.makeText(App.getAppContext(), R.string.error_balance_upd, Toast.LENGTH_SHORT).show()
                presenter.updateCardView()
            }
        })
    }

    override val newsList: RecyclerView?
        get() = placeNewsList

    override val mapLayout: RelativeLayout
        get() = mainScreenMapLayout

    override val partnersLayout: RelativeLayout
        get() = mainScreenPartnersLayout

    override fun hideCard() {
        // The ?. call does nothing when the view, and so cardWidget, is absent.
        cardWidget?.setVisibility(View.GONE)
    }

    override val newsBlock: View?
        get() = placeNewsBlock

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
