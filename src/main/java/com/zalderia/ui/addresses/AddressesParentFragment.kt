/*
 * Hosts the addresses screen: a tab pager with one child page per category, a search field and
 * pull-to-refresh. onCreate creates the presenter, and onViewCreated sets up the toolbar, may
 * request permissions and asks the presenter for data. The presenter answers through
 * showPlacesByCategory, which splits the full place list by category into placesByCategory and
 * hands each page its slice. Search text is filtered against the current page's slice, and
 * showFilteredPlaces routes the result to the selected tab's fragment.
 */
package com.zalderia.ui.addresses

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SearchView
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup.setupToolbar
import com.zalderia.helpers.util.lockDrawer
import com.zalderia.helpers.util.unlockDrawer
import com.zalderia.popups.AlertDialogs.showPlainMessage
import com.zalderia.staff.models.Place
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.addresses2.CategoryPagerAdapter
import com.zalderia.ui.base.fragment.BaseSwipeRefreshFragment
import kotlinx.android.synthetic.main.fragment_addresses_parent.*

class AddressesParentFragment : BaseSwipeRefreshFragment(), AddressesView {

    private lateinit var presenter: AddressesPresenter
    private lateinit var ac: MainActivity
    private lateinit var searchView: SearchView
    private var pagerAdapter: CategoryPagerAdapter? = null

    // Read from the arguments in onViewCreated; it chooses between back-button mode with a locked
    // drawer and menu-button mode.
    private var fromMainScreen = false

    private var categories = mutableListOf<String>()
    // Keyed by category name and holds each page's unfiltered list, so every search starts from
    // the full slice.
    private val placesByCategory = mutableMapOf<String, List<Place>>()

    companion object {
        fun newInstance(isFromMainScreen: Boolean): AddressesParentFragment {
            val fragment = AddressesParentFragment()
            val args = Bundle()
            args.putBoolean("isFromMainScreen", isFromMainScreen)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_addresses_parent
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return addressesRefresh
    }

    override fun onRefresh() {
        presenter.getData(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        presenter = AddressesPresenter(
            this@AddressesParentFragment,
            context!!
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ac = activity as MainActivity

        val args = arguments
        // A missing arguments bundle falls back to false, which gives the menu-button toolbar.
        fromMainScreen = args?.getBoolean("isFromMainScreen") ?: false

        // The drawer locked here is unlocked in onOptionsItemSelected when the back arrow is
        // pressed.
        if (fromMainScreen) {
            setupToolbar(ac, R.string.addresses_title, R.drawable.ic_back)
            val layout = ac.findViewById<DrawerLayout>(R.id.root)
            layout.lockDrawer()
        } else {
            setupToolbar(ac, R.string.addresses_title, R.drawable.ic_menu)
        }

        setupViewPager()
        requestLocationPermissions()
        presenter.getData(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Data reloads once the location request (1001) is answered, whether or not it was
            // granted. The foreground-service request (1002) gets no reaction.
            1001 -> presenter.getData(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViewPager() {
        addressesViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Pull-to-refresh is enabled only on page 0, the page that holds every place.
                setRefreshEnabled(position == 0)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun setRefreshEnabled(enable: Boolean) {
        addressesRefresh?.isEnabled = enable
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.m_addresses, menu)
        val searchItem = menu!!.findItem(R.id.addressesSearchView)
        searchView = searchItem.actionView as SearchView

        val frameParams = (searchView.findViewById<View>(R.id.search_edit_frame) as LinearLayout).layoutParams as LinearLayout.LayoutParams
        // The left margin of the search frame and the left padding of its text field are set to
        // zero. The other paddings stay as they were.
        frameParams.leftMargin = 0

        val searchEditText = searchView.findViewById<View>(R.id.search_src_text) as EditText
        val paddingTop = searchEditText.paddingTop
        val paddingRight = searchEditText.paddingRight
        val paddingBottom = searchEditText.paddingBottom
        searchEditText.setPadding(0, paddingTop, paddingRight, paddingBottom)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Before categories are loaded there is no list to filter, so the change is dropped.
                val key = categories.getOrNull(addressesViewPager.currentItem) ?: return true
                // A category that is not yet in the map leaves the change ignored.
                val places = placesByCategory[key]
                if (places != null) {
                    presenter.filterPlaces(newText ?: "", places)
                }
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to SearchView's default, since results
                // already update as the user types.
                return false
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
            android.R.id.home -> {
                if (fromMainScreen) {
                    ac.onBackPressed()
                    val layout = ac.findViewById<DrawerLayout>(R.id.root)
                    // This undoes the lockDrawer call made in onViewCreated for the main-screen
                    // case.
                    layout.unlockDrawer()
                } else {
                    ac.findViewById<DrawerLayout>(R.id.root).openDrawer(Gravity.START)
                }
                hideKeyboard()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun requestLocationPermissions() {
        // Permissions are requested only when neither fine nor coarse location is granted. Holding
        // either one is enough to skip the request.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                1001)
            // The early return means the foreground-service check below runs only on calls where
            // location is already granted.
            return
        }

        // FOREGROUND_SERVICE exists from API 28, so older devices skip this check.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.FOREGROUND_SERVICE),
                    1002)
            }
        }
    }

    override fun showError() {
        showPlainMessage(activity!!, getString(R.string.error_server_no_code))
    }

    override fun showPlacesByCategory(categories: List<String>, allPlaces: List<Place>) {
        if (this.categories.isNotEmpty()) {
            this.categories.clear()
        }
        // this.categories is refilled in place, so the search listener sees the new index-to-name
        // mapping.
        this.categories.addAll(categories)
        pagerAdapter = CategoryPagerAdapter(childFragmentManager, categories)

        addressesViewPager.adapter = pagerAdapter

        // Setting the limit to the category count keeps every page alive off screen, so each
        // page's fragment can receive its list.
        addressesViewPager.offscreenPageLimit = categories.size

        addressesTabLayout.setupWithViewPager(addressesViewPager)

        for (i in 0 until categories.size) {
            val fragment: AddressesChildView? = pagerAdapter!!.getFragment(i) as AddressesChildView?

            if (i == 0) {
                placesByCategory[categories[i]] = allPlaces
            } else {
                placesByCategory[categories[i]] = allPlaces.filter { it.categoryName == categories[i] }
            }

            // A page whose fragment is null gets nothing now, but its map entry is still stored
            // for later searches.
            fragment?.showPlaces("", placesByCategory[categories[i]]!!)
        }

        pagerAdapter!!.notifyDataSetChanged()
    }

    override fun showFilteredPlaces(key: String, places: List<Place>) {
        // The result goes to the currently selected tab, matching the page whose list was filtered
        // in onQueryTextChange.
        val fragment = pagerAdapter?.getFragment(addressesTabLayout.selectedTabPosition) as AddressesChildView
        fragment.showPlaces(key, places)
    }
}
