/*
 * Shows an about screen whose rows open a website, compose a support email, dial a phone number,
 * open the store page and share an invite link, each through an Android intent. Click listeners
 * are attached in onResume and detached in onPause, so the rows respond only while the fragment is
 * in the foreground. The registration phone stored in preferences decides whether the authorize
 * button replaces the invite button, and the same value is written into the support email body.
 * The toolbar home action opens the host's navigation drawer instead of navigating up.
 */
package com.zalderia.ui.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.base.fragment.BaseFragment
import com.zalderia.ui.widgets.configed.GeneralButtonGreen

import java.text.SimpleDateFormat
import java.util.Date

class AboutFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated and read in onOptionsItemSelected; as a lateinit it throws if read
     * earlier, and the cast throws ClassCastException if the host is not a MainActivity.
     */
    private lateinit var activity: MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment would not receive onOptionsItemSelected for the home
        // item.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as MainActivity
        getActivity()?.apply {
            if (this is MainActivity)
                supportActionBar?.apply {
                    setTitle(R.string.about_title)
                    setDisplayHomeAsUpEnabled(true)
                    // The up indicator is drawn as a menu icon because a tap on it opens the
                    // drawer in onOptionsItemSelected.
                    setHomeAsUpIndicator(R.drawable.ic_menu)
                }
        }


    }

    override fun onResume() {
        super.onResume()
        // Relies on the view existing at resume time; the non-null assertion throws otherwise.
        view!!.findViewById<LinearLayout>(R.id.aboutUrlLayout).setOnClickListener {
            val url: String = getString(R.string.about_web_site)
            openWebsite(url)
        }

        view!!.findViewById<LinearLayout>(R.id.aboutSendMessageLayout).setOnClickListener {
            sendMessage()
        }

        view!!.findViewById<LinearLayout>(R.id.aboutCallLayout).setOnClickListener {
            dial("8(800)555-00-00")
        }

        view!!.findViewById<LinearLayout>(R.id.aboutAssessLayout).setOnClickListener {
            openMarket()
        }

        view!!.findViewById<MaterialButton>(R.id.inviteButton).setOnClickListener {
            shareInvite()
        }

        // An empty stored phone, also the default when the key is absent, hides the invite button
        // and shows authorize; a non-empty phone leaves both visibilities as the layout sets them.
        val container = App.getContainer()
        val phone: String? =
                container.preferences.getString2(PreferencesHelper.SettingsKeys.registrationPhone, "")
        // Not registered yet: offer authorization instead of the invite button
        if (phone.equals("")) {
            view!!.findViewById<GeneralButtonGreen>(R.id.authorizeButton).visibility = View.VISIBLE
            view!!.findViewById<MaterialButton>(R.id.inviteButton).visibility = View.GONE
            view!!.findViewById<GeneralButtonGreen>(R.id.authorizeButton).setOnClickListener {
                // The host is checked on each click because the fragment may be detached by the
                // time the button is tapped.
                if (getActivity() != null && getActivity() is MainActivity) {
                    (getActivity() as MainActivity).openAuthActivity()

                }
            }
        }
    }

    private fun shareInvite() {
        val pm = context!!.packageManager
        // The package name is appended directly to the invite link string.
        val text = resources.getString(R.string.invite_link) + context!!.packageName
        val inviteText = App.getContainer().aboutUseCase.buildShareText(text)

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, inviteText)
            type = "text/plain"
        }
        // Opening the chooser only when some activity handles text/plain avoids an
        // ActivityNotFoundException.
        if (sendIntent.resolveActivity(pm) != null) {
            startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.about_invite_send_to)))
        }
    }

    override fun onPause() {
        // Clears the listeners set in onResume; the next onResume attaches them again.
        view!!.findViewById<LinearLayout>(R.id.aboutUrlLayout).setOnClickListener(null)
        view!!.findViewById<LinearLayout>(R.id.aboutSendMessageLayout).setOnClickListener(null)
        view!!.findViewById<LinearLayout>(R.id.aboutCallLayout).setOnClickListener(null)
        view!!.findViewById<LinearLayout>(R.id.aboutAssessLayout).setOnClickListener(null)
        view!!.findViewById<GeneralButtonGreen>(R.id.authorizeButton).setOnClickListener(null)
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                activity.findViewById<DrawerLayout>(R.id.root).openDrawer(GravityCompat.START)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the home item as handled so it is not passed on.
        return true
    }

    private fun openWebsite(url: String) {
        val site = "http://$url"
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(site))
        startActivity(webIntent)
    }

    /**
     * If the package lookup throws NameNotFoundException, the catch block runs and no email
     * chooser opens.
     */
    private fun sendMessage() {
        val pm = App.getInstance().packageManager
        val packageInfo: PackageInfo
        try {
            packageInfo = pm.getPackageInfo(App.getInstance().packageName, 0)
            val phone: String? =
                    App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.registrationPhone,
                            getString(R.string.about_login_error))
            val template = getString(R.string.main_message_text)
            // The seven arguments fill the template in this order, so the template's placeholders
            // must match it.
            val text = java.lang.String.format(template,
                    packageInfo.packageName,
                    packageInfo.versionName,
                    packageInfo.versionCode.toString(),
                    getDeviceName(),
                    phone,
                    Build.VERSION.RELEASE,
                    SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Date()))


            val emailIntent = Intent(Intent.ACTION_SEND)
            // This MIME type limits the chooser to apps that handle email.
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.about_email)))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_message_subject))
            emailIntent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(emailIntent, getString(R.string.main_message_title)))
        } catch (e: PackageManager.NameNotFoundException) {
        }

    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The prefix check is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme
        // X1", while model "X1" gives "Acme X1" too, joined with a space.
        return if (model.startsWith(manufacturer)) {
            capitalizeFirst(model)
        } else capitalizeFirst(manufacturer) + " " + model
    }

    /**
     * Only the first character changes, e.g. "acme" becomes "Acme"; an empty string is returned
     * unchanged.
     */
    private fun capitalizeFirst(s: String): String {
        if (s.isEmpty()) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else Character.toUpperCase(first).toString() + s.substring(1)
    }

    private fun dial(num: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$num")
        startActivity(intent)
    }

    private fun openMarket() {
        val packageName = context!!.packageName
        // The store app's market scheme is tried first; if no activity handles it, the web store
        // URL for the same package is opened.
        try {
            val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            startActivity(market)
        } catch (e: ActivityNotFoundException) {
            val market = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(market)
        }


    }

    override fun getLayoutId(): Int {
        // Layout resource for this screen, supplied to BaseFragment.
        return R.layout.fragment_about
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
