/*
 * Shows the user's bound bank card with its limit and a delete action, or a button that starts
 * card binding in a web view. Each resume checks the stored credentials. With a phone, it shows
 * the cached card from the container's bank card manager, or a loading state, and then refreshes
 * from the server through fetchCard. Without a phone, the assign button leads to the auth screen.
 * Server callbacks switch the layout between the card panel and the assign panel, and the card
 * field holds whichever card was last shown. Deleting and changing the limit go through dialogs
 * and end in a refetch or a re-read of the cached card.
 */
package com.zalderia.ui.extrapayment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import butterknife.ButterKnife
import com.zalderia.App
import com.zalderia.R2
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.util.unlockDrawer
import com.zalderia.popups.AlertDialogs
import com.zalderia.popups.CardLimitDialog
import com.zalderia.popups.ConfirmDialogs
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.helpers.ResultCallback
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.staff.models.BankCard
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.activities.WebViewActivity
import com.zalderia.ui.auth.AuthActivity
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.usecases.api.Refreshable
import com.zalderia.usecases.bankcard.CardBindingCallback
import kotlinx.android.synthetic.main.fragment_extra_payment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ExtraPaymentFragment : BaseFragment() {

    /**
     * Set in onViewCreated. The toolbar icon and the home-button handling both depend on whether
     * it is a MainActivity.
     */
    lateinit var extraActivity: AppCompatActivity
    /**
     * Holds the last card shown or read from the manager. showLimitDialog expects it to be
     * non-null.
     */
    var card: BankCard? = null

    override fun getLayoutId() = R.layout.fragment_extra_payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onOptionsItemSelected receives the toolbar home button.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the auth or web view screens re-checks the login
        // and refreshes the card.
        val clientInfo = APIClient.loadCredentials(App.getAppContext())
        if (!StringUtils.isNullOrEmpty(clientInfo.phone)) {
            loadSavedCard()
        } else {
            showAuthPrompt()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        textAssign.movementMethod = ScrollingMovementMethod()
        extraActivity = activity as AppCompatActivity
        // The limit field doubles as the button for changing the limit.
        limit.setOnClickListener { showLimitDialog() }
        deleteCard.setOnClickListener { showDeleteDialog() }
        if (extraActivity is MainActivity) {
            ActivityToolbarSetup.setupToolbar(
                extraActivity,
                R.string.bank_card,
                R.drawable.ic_menu
            )
        } else {
            ActivityToolbarSetup.setupToolbar(
                extraActivity,
                R.string.bank_card,
                R.drawable.ic_back
            )
        }
    }

    private fun loadSavedCard() {
        val bankCardManager = App.getContainer().bankCardManager
        card = bankCardManager.bankCard
        // A cached card is shown straight away while the server is queried. With no cache, the
        // loading indicator covers the wait.
        if (card != null) {
            showCardInfo(card!!)
        } else {
            showLoading()
        }
        // Always refetches, so the cached card may be replaced by the server's answer or by the
        // assign link.
        fetchCard()
    }

    fun showDeleteDialog() {
        ConfirmDialogs.showConfirm(
            activity!!,
            this.getString(R.string.delete_card_mes),
            DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                showLoading()
                // The manager's refresh callback refetches the card state. The ResultCallback
                // clears the loading state and shows the status and message in the server error
                // text.
                App.getContainer().bankCardManager.deleteCard(
                    object : Refreshable {
                        override fun refresh() {
                            fetchCard()
                        }
                    }, object : ResultCallback {
                        override fun onResult(status: Int, message: String) {
                            hideLoading()
                            AlertDialogs.showPlainMessage(
                                activity!!,
                                String.format(
                                    this@ExtraPaymentFragment.getString(R.string.error_server),
                                    status,
                                    message
                                )
                            )
                        }
                    })
            }, DialogInterface.OnClickListener { di, _ -> di.dismiss() }
        )
    }

    fun showLimitDialog() {
        // Passed to the dialog so it can tell an active binding from other binding states.
        val isCardActive = card!!.bindingState === BankCard.BankCardState.ACTIVE
        val listener = object : CardLimitDialog.SuccessListener {
            override fun onSubmitStarted() {
                showLoading()
            }

            override fun onSubmitFinished() {
                hideLoading()
                // The dialog updates the cached card, so the new limit is read back from
                // the container's bank card manager, not from the local copy.
                card = App.getContainer().bankCardManager.bankCard
                // The manager may no longer hold a card, and in that case the previous card view
                // stays.
                if (card != null) {
                    showCardInfo(card!!)
                }
            }
        }
        CardLimitDialog(isCardActive, card!!.limit, listener)
            .showDialog(activity!!)
    }

    private fun fetchCard() {
        // Runs on the main dispatcher, so findVisibleFragment and the call to loadCards happen on
        // the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            // callbacks only act while the fragment found here is this screen and its view exists
            val current = findVisibleFragment()
            App.getContainer().bankCardManager.loadCards(object : CardBindingCallback() {
                // No card is bound yet. The binding form URL from loadCards becomes the assign
                // button's target.
                override fun onFormUrl(url: String) {
                    if (current != null && current is ExtraPaymentFragment && view != null) {
                        showAssignLink(url)
                        hideLoading()
                    }
                }

                // A bound card replaces the assign panel with the card panel and also updates card
                // through showCardInfo.
                override fun onCardBound(card: BankCard) {
                    if (current != null && current is ExtraPaymentFragment && view != null) {
                        showCardInfo(card)
                        hideLoading()
                    }
                }
            }, object : ResultCallback {
                override fun onResult(status: Int, message: String) {
                    if (current != null && current is ExtraPaymentFragment && view != null) {
                        hideLoading()
                        AlertDialogs.showPlainMessage(
                            activity!!,
                            String.format(
                                this@ExtraPaymentFragment.getString(R.string.error_server),
                                status,
                                message
                            )
                        )
                    }
                }
            })
        }
    }

    /**
     * Re-binds the click listener on each call, so the button always opens the latest URL it was
     * given.
     */
    private fun showAssignLink(paymentUrl: String) {
        showAssignButton()
        assignCard.setOnClickListener {
            WebViewActivity.startWithBank(
                activity,
                "Привязка карты", paymentUrl, true
            )
        }
    }

    /**
     * Reuses the assign button but points it at a login prompt. Confirming the prompt opens
     * AuthActivity.
     */
    private fun showAuthPrompt() {
        showAssignButton()
        assignCard.setOnClickListener {
            AlertDialogs.showMessage(
                activity!!,
                this.getString(R.string.auth_before),
                DialogInterface.OnClickListener { _, _ ->
                    startActivity(AuthActivity.createStartIntent(App.getAppContext()))
                }
            )
        }
    }

    private fun showAssignButton() {
        cardInfo?.visibility = View.GONE
        assignCard?.visibility = View.VISIBLE
        textAssign?.visibility = View.VISIBLE
    }

    /**
     * Toggles the panels opposite to showAssignButton and stores the card so the limit dialog
     * works on it.
     */
    private fun showCardInfo(bankCard: BankCard) {
        cardInfo.visibility = View.VISIBLE
        assignCard.visibility = View.GONE
        textAssign.visibility = View.GONE
        card = bankCard
        // The mask is followed by cardNum from index 8 onward. For a 16-character number, that is
        // its last eight characters.
        cardNumber.setText(
            StringBuilder()
                .append("**** **** **** ")
                .append(bankCard.cardNum?.substring(8))
                .toString()
        )
        // A limit of -1 is shown as No limit. Any other value is shown as its string form.
        limit.setText(if (bankCard.limit.toString() == "-1") "No limit" else bankCard.limit.toString())
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        // Mirrors the toolbar icon chosen in onViewCreated. In MainActivity the drawer is unlocked
        // and opened. Elsewhere the host handles back.
        if (id == android.R.id.home) {
            if (extraActivity is MainActivity) {
                extraActivity.findViewById<DrawerLayout>(R2.id.root).unlockDrawer()
                extraActivity.findViewById<DrawerLayout>(R2.id.root)!!
                    .openDrawer(Gravity.START)
            } else {
                extraActivity.onBackPressed()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun newInstance() = ExtraPaymentFragment()
    }
}
