/*
 * Shows the stored card and an optional linked bank card through a small presenter that reads both
 * from the app container and calls back into showCard. onCreate builds the presenter.
 * onViewCreated sets up the toolbar, has the presenter load the card, and then configures the
 * history button from a config flag. The home button opens the navigation drawer when the host is
 * MainActivity and acts as back otherwise.
 */
package com.zalderia.ui.cardinfo

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.showView
import com.zalderia.helpers.util.unlockDrawer
import com.zalderia.staff.models.BankCard
import com.zalderia.staff.models.Card
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.ui.historyoperation.HistoryOperationActivity
import kotlinx.android.synthetic.main.activity_main.root
import kotlinx.android.synthetic.main.fragment_card_info.*

class CardInfoFragment : BaseFragment(), CardInfoView {

    companion object {
        fun newInstance() = CardInfoFragment()
    }

    // This is created in onCreate, which runs before onViewCreated calls loadCard on it.
    lateinit var presenter: CardInfoPresenter
    // This is assigned in onViewCreated, and onOptionsItemSelected relies on it being set by then.
    lateinit var cardActivity: AppCompatActivity

    override fun getLayoutId() = R.layout.fragment_card_info

    override fun showCard(card: Card, bankCard: BankCard?){
        cardInfoCardNumber.setText(card.cardNum)
        cardInfoAvailableBalance.setText("${card.balance}")
        cardInfoGlobalBalance.setText("${card.amount}")

        val name = getString(R.string.card_info_owner_name, card.firstName, card.lastName)
        // A formatted name that trims to nothing, such as one made only of spaces, hides the owner
        // row instead of showing blank text.
        if (name.trim().isEmpty())
            cardInfoOwnerLayout.visibility = View.GONE
        else {
            cardInfoOwnerLayout.visibility = View.VISIBLE
            cardInfoOwnerName.setText(name)
        }

        bankCard?.let {
            // substring(8) keeps the characters from index 8 onward after the mask, so a
            // 16-character number "1234567812345678" shows as "**** **** **** 12345678".
            cardInfoBankCard.setText("**** **** **** ${it.cardNum?.substring(8)}")
        } ?: run {
            // With no bank card, the bank card row is hidden.
            cardInfoBankCardLayout.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        presenter = CardInfoPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cardActivity = activity as AppCompatActivity

        // The drawer menu icon is used inside MainActivity and the back arrow in any other host,
        // matching the home button handling below.
        if (cardActivity is MainActivity)
            ActivityToolbarSetup.setupToolbar(cardActivity, R.string.card_info_title, R.drawable.ic_menu)
        else
            ActivityToolbarSetup.setupToolbar(cardActivity, R.string.card_info_title, R.drawable.ic_back)

        presenter.loadCard()
        setupHistoryOperation()

    }

    private fun setupHistoryOperation(){
        // The flag is read from config under "features/history" and defaults to "disable".
        val history = App.getContainer().preferences.getConfigValue(context,"features/history", "disable")
        // Values other than "disable" and "enable" leave the button with its layout visibility and
        // no click listener.
        if (history == "disable") historyOperation.hideView()
        else if (history == "enable") {
            historyOperation.showView()
            historyOperation.setOnClickListener{
                presenter.onHistoryClicked()
            }
        }
    }

    override fun openHistory() {
        // context!! throws if the fragment is no longer attached.
        startActivity(HistoryOperationActivity.createIntent(context!!))
    }

    override fun onOptionsItemSelected(item: MenuItem?) = when (item!!.itemId) {
        android.R.id.home -> {
            if (cardActivity is MainActivity) {
                // The drawer is unlocked first so that openDrawer is not blocked by a lock set
                // elsewhere.
                cardActivity.root.unlockDrawer()
                cardActivity.root.openDrawer(Gravity.START)
            } else {
                cardActivity.onBackPressed()
            }

            // Returning true consumes the home event so that it is not handled again.
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
