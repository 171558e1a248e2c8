/*
 * Shows one place passed in as a parcelable argument and binds its phone, web-address and news
 * lists to adapters created in onCreate. onViewCreated reads the argument, fills the static views
 * and adapters, and starts the presenter's synchronous rules load and asynchronous news load. It
 * then swaps in the plain toolbar. The presenter answers through PlaceView: showRules writes the
 * rules text, and showNews fills the news adapter and toggles the news block. Row taps return as
 * onUrlClick and onTextSelected, which start browser and dialer intents, while the address row and
 * the share menu item open maps and a share chooser.
 */
package com.zalderia.ui.place

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.Adapters.NewsAdapter2
import com.zalderia.helpers.Adapters.PlacePhoneAdapter
import com.zalderia.helpers.Adapters.PlaceUrlAdapter
import com.zalderia.helpers.NewsImageChecker
import com.zalderia.helpers.TextSelectionListener
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.showView
import com.zalderia.helpers.util.tintRatingBar
import com.zalderia.staff.models.NewsItem
import com.zalderia.staff.models.Place
import com.zalderia.ui.base.fragment.BaseFragment

/**
 * Place detail screen, which shows the details of a place: rating, name, address,
 * telephone numbers, web addresses, rules and news.
 */
class PlaceDetailFragment : BaseFragment(), PlaceUrlAdapter.UrlClickListener,
        TextSelectionListener, PlaceView {

    /**
     * Created in onCreate with this fragment as its view, so it exists before onViewCreated calls
     * loadRules and loadNews.
     */
    private lateinit var presenter: PlacePresenter
    private lateinit var placeNewsAdapter: NewsAdapter2
    private lateinit var placePhoneAdapter: PlacePhoneAdapter
    private lateinit var placeUrlsAdapter: PlaceUrlAdapter
    /**
     * Assigned only at the end of the argument block in onViewCreated; sharePlace reads it.
     */
    private lateinit var place: Place

    companion object {
        /**
         * Stores the place under the "place" key, the same key onViewCreated reads back.
         */
        fun newInstance(place: Place): PlaceDetailFragment {
            val fragment = PlaceDetailFragment()
            val args = Bundle()
            args.putParcelable("place", place)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_place
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called and inflate the share menu.
        setHasOptionsMenu(true)
        presenter = PlacePresenter(this)
        placeNewsAdapter = NewsAdapter2()
        // The phone and URL adapters get this fragment as their click listener, so row taps come
        // back to onTextSelected and onUrlClick.
        placePhoneAdapter = PlacePhoneAdapter(this)
        placeUrlsAdapter = PlaceUrlAdapter(this)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appCompatActivity = requireActivity() as AppCompatActivity
        // When no place is stored, this whole block is skipped: the lists below still get adapters
        // but stay empty, and rules are never loaded.
        arguments?.getParcelable<Place>("place")?.let { place: Place ->

            val rating = place.rating
            val ratingBar = view.findViewById<RatingBar>(R.id.rating)
            // A null or empty rating shows five stars; otherwise the string is parsed, so "4.5"
            // shows four and a half stars.
            if (rating.isNullOrEmpty()) ratingBar.rating = 5.0f
            else ratingBar.rating = rating?.toFloat() ?: 0.0f

            val name = view.findViewById<TextView>(R.id.placeName)
            name.text = place.title

            // "111, 222" splits into two numbers; an empty string splits into a single "" that the
            // check below treats as no numbers and hides the list; a null phone leaves the list as
            // it is.
            val numbers = place.phone?.split(", ")
            if (numbers != null) {
                if (numbers.isNotEmpty() && numbers[0] != "") {
                    placePhoneAdapter.setNumbers(numbers)
                }else {
                    view.findViewById<RecyclerView>(R.id.placeNumberRecycler).visibility = View.GONE
                }
            }


            val address = view.findViewById<TextView>(R.id.placeAddress)
            address.text = place.addressTextShort

            view.findViewById<LinearLayout>(R.id.placeAddressLayout).setOnClickListener {
                openInMaps(place)
            }

            val id = place.id

            // A missing id falls back to 0 when loading rules.
            if (id != null) {
                presenter.loadRules(id)
            } else {
                presenter.loadRules(0)
            }

            // With no web addresses, the URL list is hidden rather than shown empty.
            if(place.webAddresses.isNotEmpty()){
                placeUrlsAdapter.setUrls(place.webAddresses)
            }else{
                view.findViewById<RecyclerView>(R.id.placeUrlList).visibility = View.GONE
            }

            ratingBar.tintRatingBar(requireContext())

            this.place = place
        }

        // Adapters are attached after the argument block, so contents set above show up once the
        // lists are bound.
        val phoneList = view.findViewById<RecyclerView>(R.id.placeNumberRecycler)
        phoneList.adapter = placePhoneAdapter
        phoneList.layoutManager = LinearLayoutManager(context)

        val urlsList = view.findViewById<RecyclerView>(R.id.placeUrlList)
        urlsList.layoutManager = LinearLayoutManager(context)
        urlsList.adapter = placeUrlsAdapter

        val placeNewsList = view.findViewById<RecyclerView>(R.id.placeNewsList)
        // News scrolls sideways, unlike the vertical phone and URL lists.
        placeNewsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        placeNewsList.adapter = placeNewsAdapter

        // Only the no-image toolbar is shown; the collapsing toolbar is hidden.
        val toolbar = view.findViewById<Toolbar>(R.id.placeToolbarNoImage)
        toolbar.showView()
        val collapsingToolbar = view.findViewById<CollapsingToolbarLayout>(R.id.placeCollapsingToolbar)
        collapsingToolbar.hideView()

        // From API 21 the window draws its own status-bar background instead of a translucent
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appCompatActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            appCompatActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Attaches the close icon to the toolbar that was just shown.
        ActivityToolbarSetup.setupToolbar(appCompatActivity, null, R.drawable.ic_close, toolbar)

        // Asynchronous; the result arrives later through showNews.
        presenter.loadNews()

    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.m_place, menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The share item builds a share intent, the home item acts as the back button, and the
        // result of super is returned in every case.
        if (item?.itemId == R.id.placeShareButton) sharePlace()
        else if (item?.itemId == android.R.id.home) requireActivity().onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Removes any click listener from the schedule row before pausing.
        view!!.findViewById<LinearLayout>(R.id.layoutPlaceSchedule).setOnClickListener(null)
        super.onPause()
    }

    override fun showRules(rules: String) {
        view!!.findViewById<TextView>(R.id.placeRules).text = rules
    }

    override fun showNews(news: List<NewsItem>) {
        placeNewsAdapter.setNews(news)
        // The news block is shown only for a non-empty list that the image checker accepts; the
        // safe calls cover a callback that arrives after the view is gone.
        if (news.isNotEmpty() && NewsImageChecker.hasNewsImages(news)) {
            view?.findViewById<LinearLayout>(R.id.placeNewsBlock)?.showView()
        }else{
            view?.findViewById<LinearLayout>(R.id.placeNewsBlock)?.hideView()
        }
    }

    private fun sharePlace() {
        val sharePlaceIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "Я тут был!\n " + place.addressTextShort + "\nМне понравилось!")
        }
        startActivity(Intent.createChooser(sharePlaceIntent, requireContext().resources.getString(R.string.share)))
    }

    private fun openInMaps(place: Place) {
        // Latitude 55.7 and longitude 37.6 give "geo:55.7,37.6?q=55.7,37.6", with the query
        // repeating the coordinates.
        val gmmIntentUri = Uri.parse("geo:${place.getLat()},${place.getLng()}" + "?q=${place.getLat()},${place.getLng()}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        // resolveActivity returns null when the package named above is not installed; a toast is
        // shown instead of starting an activity that cannot be found.
        if (mapIntent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(mapIntent)
        } else {
            Toast.makeText(context, "Google map app isn't available", Toast.LENGTH_SHORT).show()
        }


    }

    override fun onUrlClick(url: String) {
        val uri = Uri.parse("http://$url")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    override fun onTextSelected(number: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$number")
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
