/*
 * Offers the entry choices for sign-in: create a card, continue with an existing card by phone
 * number, use a plastic card, or pull profile data from VK or Facebook through OAuthActivity. Both
 * create paths pass the shared userData to CreateCardFragment and differ only in the
 * marketingConsent flag they set first. Social logins come back through onActivityResult with
 * request code 100, where a new User built from the returned SocialInfo replaces userData.
 * Listeners are set in onResume and cleared in onPause. The plastic-card button is hidden on each
 * resume when the config marks plastic as disabled.
 */
package com.zalderia.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.View
import android.widget.ImageView

import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.util.hideView
import com.zalderia.staff.models.SocialInfo
import com.zalderia.staff.models.SocialNetwork
import com.zalderia.ui.activities.OAuthActivity
import com.zalderia.uimodels.User

class AuthStartFragment : AuthAbstractFragment() {

    /**
     * Assigned only in onActivityResult after a successful social login; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var socialInfo: SocialInfo
    /**
     * Starts as an empty User in onCreate. The card buttons mutate this same instance before
     * passing it on, until a social login replaces it.
     */
    private lateinit var userData: User
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userData = User()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MaterialButton>(R.id.authStartCreateCardButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val authActivity = this@AuthStartFragment.ac
                // False on this path and true on the plastic-card path below. The flag is written
                // into the shared User just before it is handed over, so the button tapped last
                // decides it.
                userData.marketingConsent = false
                authActivity.showFragment(CreateCardFragment.newInstance(userData), "authFragmentCreateCard")
            }
        })
        requireView().findViewById<MaterialButton>(R.id.authStartCardExistButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@AuthStartFragment.ac.showFragment(AuthSendPhoneNumberFragment.newInstance(), "authFragmentCardLoading")
            }
        })

        requireView().findViewById<MaterialButton>(R.id.authStartPlasticCardExistButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val authActivity = this@AuthStartFragment.ac
                userData.marketingConsent = true
                authActivity.showFragment(CreateCardFragment.newInstance(userData), "authFragmentCreateCard")
            }
        })


        requireView().findViewById<ImageView>(R.id.vkLogo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@AuthStartFragment.context, OAuthActivity::class.java)
                // Both social logos start the same activity with request code 100 and differ only
                // in the intentNetwork extra. onActivityResult does not look at that extra, so
                // both results take the same path.
                intent.putExtra("intentNetwork", SocialNetwork.VK)
                this@AuthStartFragment.startActivityForResult(intent, 100)
            }
        })

        requireView().findViewById<ImageView>(R.id.fbLogo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@AuthStartFragment.context, OAuthActivity::class.java)
                intent.putExtra("intentNetwork", SocialNetwork.FACEBOOK)
                this@AuthStartFragment.startActivityForResult(intent, 100)
            }
        })

        val container = App.getContainer()
        // Only the exact value "disable" hides the button; any other value, including the "enable"
        // default passed here, leaves it visible. Nothing here shows it again, so once hidden it
        // stays hidden in this view.
        if (container!!.preferences.getConfigValue(context, "features/plastic", "enable") == "disable") {
            val plasticButton = requireView().findViewById<MaterialButton>(R.id.authStartPlasticCardExistButton)
            plasticButton.hideView()
        }
    }

    override fun onPause() {
        requireView().findViewById<MaterialButton>(R.id.authStartCreateCardButton).setOnClickListener(null)
        requireView().findViewById<MaterialButton>(R.id.authStartCardExistButton).setOnClickListener(null)
        requireView().findViewById<MaterialButton>(R.id.authStartPlasticCardExistButton).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.vkLogo).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.fbLogo).setOnClickListener(null)
        super.onPause()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_auth_start
    }

    override fun isCloseIconShown(): Boolean {
        return true
    }

    override fun getTitleRes(): Int {
        return R.string.auth_start_title
    }

    /**
     * Only request 100 with RESULT_OK is handled, so a cancelled OAuth leaves userData unchanged.
     * data!! requires the intent to be present. Null profile fields become empty strings: a
     * profile with no phone gives User(name, surname, "", email), which goes straight to
     * CreateCardFragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                socialInfo = SocialInfo.CREATOR.fromBundle(data!!.getBundleExtra("SocialResponse"))
                val firstName = socialInfo.name ?: ""
                val surName = socialInfo.surname ?: ""
                val phone = socialInfo.phone ?: ""
                val email = socialInfo.email ?: ""
                userData = User(firstName, surName, phone, email)
                this@AuthStartFragment.ac.showFragment(CreateCardFragment.newInstance(userData), "authFragmentCreateCard")
            }
        }
    }

    companion object {
        fun newInstance(): AuthStartFragment {
            return AuthStartFragment()
        }
    }
}
