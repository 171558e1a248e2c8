/*
 * Runs the invite screen, which lets an authorized user share an invite link and shows referral
 * statistics for three groups. onCreate creates the presenter, and onViewCreated sets the toolbar
 * with the menu icon, so the host must be MainActivity. onResume binds the share button and, when
 * the user is authorized, asks the presenter to load referrals. The presenter delivers the results
 * through showReferrals on both success and failure.
 */
package com.zalderia.ui.invite

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.util.formatFloat
import com.zalderia.staff.models.Refer
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.base.fragment.BaseFragment
import kotlinx.android.synthetic.main.activity_main.root
import kotlinx.android.synthetic.main.fragment_invite.*

class InviteFragment : BaseFragment(), InviteView {

    companion object {
        fun newInstance() = InviteFragment()
    }

    lateinit var presenter: InvitePresenter
    // This is cast in onViewCreated, so any other host activity causes a ClassCastException there.
    lateinit var mainActivity: MainActivity

    override fun getLayoutId() = R.layout.fragment_invite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        presenter = InvitePresenter(this, context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity = activity as MainActivity
        ActivityToolbarSetup.setupToolbar(mainActivity, R.string.invite_title, R.drawable.ic_menu)
    }

    override fun onResume() {
        super.onResume()

        // Because this is set on every resume, the new listener replaces the previous one.
        inviteButton.setOnClickListener {
            shareInviteLink()
        }

        // Unauthorized users load nothing, so the counters keep their layout values.
        if (presenter.isAuthorized()) {
            presenter.loadReferrals()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?) = when (item!!.itemId) {
        android.R.id.home -> {
            mainActivity.root.openDrawer(Gravity.START)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }


    private fun shareInviteLink() {
        // Authorization is checked at click time, and a toast is shown instead of opening the
        // share sheet.
        if (!presenter.isAuthorized()) {
            Toast.makeText(context, R.string.invite_auth_error, Toast.LENGTH_SHORT).show()
            return
        }
        val packageManager = context!!.packageManager
        // The link is the invite_link string followed by the package name; when an inviter code
        // exists, "&inviter=<code>" is appended.
        var share = "${resources.getString(R.string.invite_link)}${context!!.packageName}"

        presenter.getInviter()?.let {
            share += "&inviter=" + it
        }

        // aboutUseCase builds the final message text around the link.
        share = App.getContainer().aboutUseCase.buildShareText(share)

        val sendIntent = Intent()

        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, share)
        sendIntent.type = "text/plain"

        // The chooser opens only if some app handles plain-text ACTION_SEND; otherwise the click
        // does nothing.
        if (sendIntent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(sendIntent, this.getResources().getText(R.string.about_invite_send_to)))
        }
    }


    override fun showReferrals(referList: List<Refer>) {
        // Entries: the user, the user's friends, other participants
        val youInfoList = referList[0].referInfoList
        val friendsInfoList = referList[1].referInfoList
        val externalUserInfoList = referList[2].referInfoList

        if (youInfoList != null && !youInfoList.isEmpty()) {
            // Each non-empty group list is read at index 3, so it needs at least four entries.
            userParticipants?.text = "${youInfoList[3].humanQuantity}"
            userProfit?.text = youInfoList[3].value?.formatFloat()
            userPurchases?.text = "${youInfoList[3].operationQuantity}"
        }

        if (friendsInfoList != null && !friendsInfoList.isEmpty()) {
            friendsParticipants.text = "${friendsInfoList[3].humanQuantity}"
            friendsProfit.text = friendsInfoList[3].value?.formatFloat()
            friendsPurchases.text = "${friendsInfoList[3].operationQuantity}"
        }

        if (externalUserInfoList != null && !externalUserInfoList.isEmpty()) {
            otherParticipants.text = "${externalUserInfoList[3].humanQuantity}"
            otherProfit.text = externalUserInfoList[3].value?.formatFloat()
            otherPurchases.text = "${externalUserInfoList[3].operationQuantity}"
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
