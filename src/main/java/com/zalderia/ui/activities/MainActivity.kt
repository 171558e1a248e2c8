/*
 * Hosts the main screen: a navigation drawer whose items come from CardMenuPresenter through
 * showItems, and one container into which most show* calls swap a fragment tagged with a
 * ModuleRegistry id. onCreate sends first launches to IntroActivity and starts an install-referrer
 * lookup when no API token is saved. It also requires checkPlayServices before creating the
 * presenter and loading the menu. The saved registration phone, card state and API token decide
 * whether tabs show their fragment or send the user to AuthActivity. onResume acts on a deep link
 * or the create-card action once, then reloads the menu, so onCreate must already have set
 * navigationPresenter.
 */
package com.zalderia.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.events.BalanceEvent
import com.zalderia.helpers.ModuleRegistry
import com.zalderia.helpers.RoundedCornersTransformation
import com.zalderia.helpers.ThemeColors2.ThemeColorStateFactory
import com.zalderia.helpers.util.hideView
import com.zalderia.popups.AlertDialogs
import com.zalderia.staff.api.requests.PushIdRequest
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.api.tools.PicassoProvider
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys
import com.zalderia.ui.about.AboutFragment
import com.zalderia.ui.activity.BaseActivity
import com.zalderia.ui.addresses.AddressesParentFragment
import com.zalderia.ui.auth.AuthActivity
import com.zalderia.ui.barcode.BarcodeFragment
import com.zalderia.ui.cardmenu.CardMenuPresenter
import com.zalderia.ui.cardmenu.CardMenuView
import com.zalderia.ui.invite.InviteFragment
import com.zalderia.ui.extrapayment.ExtraPaymentFragment
import com.zalderia.ui.fragments.CashbackFragment
import com.zalderia.ui.fragments.HistoryFragment
import com.zalderia.ui.fragments.SettingsFragment
import com.zalderia.ui.fragments.booking.BookingFragment
import com.zalderia.ui.fragments.delivery.DeliveryFragment
import com.zalderia.ui.fragments.epay.EpayFragment
import com.zalderia.ui.intro.IntroActivity
import com.zalderia.ui.main.NoCardMainFragment
import com.zalderia.ui.main.CardMainFragment
import com.zalderia.ui.map.PlacesMapFragment
import com.zalderia.ui.profile.ProfileFragment
import com.zalderia.ui.widgets.ListItemData
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), CardMenuView, InstallReferrerStateListener {

  // Intent action that, when onResume sees it, opens the auth start screen.
  companion object {
    private var createNewCardAction = "com.zalderia.createNewCard"
  }

  // Created in onCreate only after the Play Services check passes; drawer item clicks and onResume
  // call into it.
  private lateinit var navigationPresenter: CardMenuPresenter
  // True for two seconds after the first back press at the bottom of the stack; a second press in
  // that window finishes the activity.
  private var backPressedOnce = false
  // Created only when no API token is saved; onInstallReferrerSetupFinished reads it and ends its
  // connection after a successful read.
  private var installReferrerClient: InstallReferrerClient? = null

  private fun setWhiteBackground() {
    root.setBackgroundColor(resources.getColor(R.color.app_white))
  }

  // Replaces the container's content and pushes the transaction under the decimal string of
  // backStackId (id 3 gives "3"), so each switch adds one entry that onBackPressed can pop.
  // syncPushToken is then called after every switch.
  fun showFragment(fragment: Fragment, backStackId: Int) {
    supportFragmentManager.beginTransaction()
        .replace(R.id.container, fragment, null)
        .addToBackStack(backStackId.toString())
        .commit()
    syncPushToken()
  }

  // Picks the home screen. An empty saved registration phone means the no-card fragment.
  // Otherwise, zero cards opens the restore flow, an unregistered card opens the profile flow, and
  // only a registered card shows CardMainFragment. In every case the drawer is then unlocked and
  // the white background set.
  override fun showMain() {
    val container = App.getContainer()
    val reg = container.preferences.getString2(SettingsKeys.registrationPhone, "")

    if (reg == "") {
      showFragment(NoCardMainFragment(), ModuleRegistry.mainId)
    } else {
      // если не зарегистрирована, то заводим
      if (App.getContainer().cardUseCase.cardCount == 0) {
        openAuthScreen()
      } else if (!App.getContainer().cardUseCase.isCardRegistered){
        openRegisterScreen()
      } else {
        showFragment(CardMainFragment(), ModuleRegistry.mainId)
      }
    }

    root.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    setWhiteBackground()
  }

  override fun showHistory() {
    showFragment(HistoryFragment(), ModuleRegistry.historyId)
  }

  override fun showDelivery() {
    showFragment(DeliveryFragment(), ModuleRegistry.deliveryId)
  }

  override fun showInvite() {
    showFragment(InviteFragment.newInstance(), ModuleRegistry.referId)
  }

  // Profile needs a saved API token; a null or empty token opens the auth start screen instead of
  // the fragment.
  override fun showProfile() {
    val credentials = APIClient.loadCredentials(App.getAppContext())
    if(!StringUtils.isNullOrEmpty(credentials.getToken())){
      showFragment(ProfileFragment.create(), ModuleRegistry.profileId)
    } else {
      openAuthActivity()
    }
  }

  override fun showCashback() {
    showFragment(CashbackFragment(), ModuleRegistry.cashbackId)
  }

  override fun showSettings() {
    showFragment(SettingsFragment(), ModuleRegistry.settingsId)
  }

  override fun showPlacesMap(overview: Boolean) {
    showFragment(PlacesMapFragment.newInstance(overview), ModuleRegistry.placesMapId)
  }

  // News has no screen of its own here; it runs the same home-screen choice as showMain.
  override fun showNews() {
    showMain()
  }

  override fun showBarcode() {
    showFragment(BarcodeFragment.newInstance(), ModuleRegistry.myCardId)
  }

  // The layout must be set before toolbar, root, startBonus or navigationView are touched, since
  // those synthetic views are looked up in it.
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    overridePendingTransition(R.anim.ac_main_slide_in, R.anim.ac_slide_out)
    setSupportActionBar(toolbar)

    val container = App.getContainer()
    // Defaults to true, so a device with no saved flag counts as a first start and is sent to the
    // intro.
    val firstStart = container.preferences.getBoolean2(SettingsKeys.firstStart, true)
    if (firstStart){
      val intent = Intent(applicationContext, IntroActivity::class.java)
      startActivity(intent)
      finish()
    } else {
      App.getContainer().configLoader.launchInit()
    }

    setWhiteBackground()

    val credentials = APIClient.loadCredentials(App.getAppContext())
    // The referrer lookup is asynchronous and runs only for users without a saved token;
    // onInstallReferrerSetupFinished gets the result.
    if(StringUtils.isNullOrEmpty(credentials.getToken())) {
      installReferrerClient = InstallReferrerClient.newBuilder(this).build()
      installReferrerClient!!.startConnection(this)
    }

    // Without Play Services the presenter is never created, and the activity shows a long toast
    // and finishes.
    if (checkPlayServices()) {
      navigationPresenter = CardMenuPresenter(this)
      navigationPresenter.load()
      syncPushToken()
    } else {
      Toast.makeText(applicationContext, R.string.play_services_info, Toast.LENGTH_LONG).show()
      finish()
    }
    // The startBonus button opens the auth start screen; showItems and onResume hide it once a
    // registration phone is saved.
    startBonus.setOnClickListener {
      openAuthActivity()
    }
    // установка логотипа
    val transformation = RoundedCornersTransformation(4, 0)
    // Loads the launcher icon into the drawer header's logo view with rounded corners, sized to
    // the view by fit().
    PicassoProvider.getPicasso(this).load(R.drawable.ic_launcher).transform(transformation).fit().into(navigationView.getHeaderView(0).findViewById<View>(R.id.logoNav) as ImageView)
  }

  // When the activity stack holds one entry or none, leaving needs two presses: the first shows a
  // toast and arms backPressedOnce, and a second within two seconds finishes. With more entries
  // the top is popped and the drawer is unlocked.
  override fun onBackPressed() {
    val fm = supportFragmentManager

    // Visible fragments that have their own child back stacks get those popped first; the
    // activity stack is checked only when none had one.
    for (fragment in fm.fragments) {
      if (fragment.isVisible) {
        val childFm = fragment.childFragmentManager
        if (childFm.backStackEntryCount > 0) {
          for (childFragment in childFm.fragments) {
            // A child's fragmentManager is the visible parent's child manager, so the pop happens
            // there. The inner loop stops at the first visible child, and return skips the
            // activity-level handling even if no child was visible.
            val fragmentManager = childFragment.fragmentManager
            if (childFragment.isVisible && fragmentManager != null) {
              fragmentManager.popBackStack()
              break
            }
          }
          return
        }
      }
    }

    if (fm.backStackEntryCount <= 1) {
      if (!backPressedOnce) {
        backPressedOnce = true
        Toast.makeText(this, R.string.click_back_again, Toast.LENGTH_SHORT).show()

        // Resets the flag after 2000 ms: presses at 0 s and 1.5 s finish the activity, while
        // presses at 0 s and 2.5 s show the toast twice.
        Handler().postDelayed({ backPressedOnce = false }, 2000)
      } else {
        finish()
      }
    } else {
      fm.popBackStack()
      root.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
      // Item 0 is marked checked whichever screen the pop reveals.
      navigationView.menu.getItem(0).isChecked = true
    }

  }

  // Rebuilds the drawer from the presenter's list, one checkable item per entry in list order. A
  // non-empty menu marks a reload, as from onResume, so items are cleared and no tab is opened. On
  // the first fill, item 0 is opened and checked, which needs tabItems to be non-empty.
  override fun showItems(tabItems: List<ListItemData>) {
    val container = App.getContainer()
    val reg = container.preferences.getString2(SettingsKeys.registrationPhone, "")
    if(reg != "") {
      startBonus.hideView()
    }
    var isInitialized = false
    val navigationView = navigationView
    val menu = navigationView.menu
    if (menu.size() != 0) {
      isInitialized = true
      menu.clear()
    }

    navigationView.itemTextColor = ThemeColorStateFactory.createTwoToneColorStateList(navigationView.context)
    navigationView.itemIconTintList = ThemeColorStateFactory.createPrimaryColorStateList(navigationView.context)
    for (i in tabItems.indices) {
      val item = menu.add(tabItems[i].title)
      item.isCheckable = true
      // A null iconResId throws.
      item.setIcon(resources.getDrawable(tabItems[i].iconResId!!))
      // Each listener captures its own index i, forwards that ListItemData to the presenter and
      // closes the drawer; returning true marks the click handled.
      item.setOnMenuItemClickListener { _ ->
        navigationPresenter.onItemSelected(tabItems[i])
        root.closeDrawers()

        true
      }
    }

    if (!isInitialized) {
      navigationPresenter.onItemSelected(tabItems[0])
      navigationView.menu.getItem(0).isChecked = true
    }

    navigationView.itemBackground = resources.getDrawable(R.drawable.drawer_selected)
  }

  // Registers the device token with the server under the saved credentials. setKey gets the token
  // as passed, while PushIdCallback receives an empty string for a null token.
  override fun onDeviceTokenUpdated(deviceToken: String?) {
    val pushIdRequest = PushIdRequest()
    pushIdRequest.setKey(deviceToken)
    pushIdRequest.setType("android")
    val credentials = APIClient.loadCredentials(applicationContext)
    App.createApi(credentials).postPushId(pushIdRequest, PushIdCallback(deviceToken.orEmpty()))
  }

  fun openAuthScreen() {
    // Restore flow, used when a registration phone is saved but no card exists.
    startActivity(AuthActivity.createRestoreIntent(this))
  }

  fun openRegisterScreen(){
    // Profile flow, used when a card exists but is not registered.
    startActivity(AuthActivity.createProfileIntent(this))
  }

  override fun openAuthActivity() {
    val app = App.getAppContext()
    startActivity(AuthActivity.createStartIntent(app))
  }

  override fun showAbout() {
    showFragment(AboutFragment(), ModuleRegistry.aboutId)
  }

  // Shows the message with one button labelled from news_refresh; pressing it restarts the app
  // through DialogClickListener.
  override fun showError(message : String){
    val btnText = App.getAppContext().getString(R.string.news_refresh)
    AlertDialogs.showMessageWithButton(this, message, DialogClickListener, btnText)
  }

  // Like showProfile, e-payment needs a saved token and otherwise opens the auth start screen.
  override fun showEpay() {
    val credentials = APIClient.loadCredentials(App.getAppContext())
    if(!StringUtils.isNullOrEmpty((credentials.getToken()))){
      showFragment(EpayFragment(), ModuleRegistry.epayId)
    } else {
      openAuthActivity()
    }
  }

  override fun showBooking() {
    showFragment(BookingFragment(), ModuleRegistry.bookingId)
  }

  override fun showExtraPayment() {
    showFragment(ExtraPaymentFragment.newInstance(), ModuleRegistry.extraPaymentId)
  }

  override fun showPlaces(qr: Boolean) {
    showFragment(AddressesParentFragment.newInstance(qr), ModuleRegistry.placesId)
  }

  // Hands the URL to whatever app handles ACTION_VIEW, unlike openTitledLink, which keeps it
  // inside WebViewActivity.
  override fun openLink(linkUrl: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
  }

  override fun openTitledLink(title: String, url: String) {
    WebViewActivity.start(this, title, url)
  }

  override fun onResume() {
    super.onResume()
    val intent = getIntent()
    if (intent != null && intent.data != null) {
      val appLinkData = intent.data!!
      val scheme = appLinkData.scheme
      // Any data URI with the zalderia scheme opens extra payment; the host and path are not read.
      if (scheme != null && scheme == "zalderia") {
        showExtraPayment()
      }
    }
    // Checked separately from the data URI, so an intent carrying both opens extra payment and
    // then the auth screen.
    if (intent != null && intent.action != null && intent.action == createNewCardAction) {
      openAuthActivity()
    }

    // Replaces the launching intent with an empty one, so a later resume does not act on the same
    // link or action again.
    setIntent(Intent())

    val container = App.getContainer()
    // Checked again on resume because the registration phone may have been saved while another
    // screen was on top.
    val reg = container.preferences.getString2(SettingsKeys.registrationPhone, "")
    if(reg != "") {
      startBonus.hideView()
    }

    // The menu reloads on every resume; showItems then rebuilds it without selecting a
    // tab again.
    navigationPresenter.load()
  }


  // On OK, the referrer string is read, passed to referralUseCase and the connection closed. A
  // RemoteException from the read is printed. Other response codes are only logged or ignored.
  override fun onInstallReferrerSetupFinished(responseCode: Int) {
    when (responseCode) {
      InstallReferrerClient.InstallReferrerResponse.OK -> {
        try {
          // Non-null here because this listener is registered only right after
          // installReferrerClient is assigned in onCreate.
          val connRef = installReferrerClient!!
          val response = connRef.installReferrer
          Log.i("referrer" , "InstallReferrer conneceted " + response.installReferrer)

          val referrer = response.installReferrer

          val container = App.getContainer()
          container.referralUseCase.handleReferrer(referrer)

          connRef.endConnection()
        } catch (e: RemoteException) {
          e.printStackTrace()
        }
      }

      InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> Log.i("referrer" , "InstallReferrer not supported")
      InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> Log.i("referrer" , "Unable to connect to the service")
      InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> {
      }
      InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> {
      }
      else -> Log.i("referrer" , "responseCode not found.")
    }
  }


  // Nothing is retried or reconnected when the referrer service drops.
  override fun onInstallReferrerServiceDisconnected() {
  }

  // The Otto bus delivers BalanceEvent to this activity through this annotated method; the
  // handling itself is BaseActivity's.
  @Subscribe
  override fun eventPush(event: BalanceEvent) {
    super.eventPush(event)
  }

}
