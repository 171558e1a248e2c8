/*
 * Shows one category's places in a list inside the addresses pager and turns taps into navigation.
 * onCreate builds the adapter with this fragment as both its place listener and its text listener.
 * The base class receives the adapter through createAdapter and the list view through
 * getRecyclerView. Data arrives only through showPlaces, which passes a search key and a place
 * list straight to the adapter.
 */
package com.zalderia.ui.addresses

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.zalderia.bmstest.R
import com.zalderia.helpers.PlaceSelectionListener
import com.zalderia.helpers.TextSelectionListener
import com.zalderia.staff.models.Place
import com.zalderia.ui.addresses2.AddressListAdapter
import com.zalderia.ui.base.fragment.BaseRecyclerFragment
import com.zalderia.ui.place.PlaceActivity
import com.zalderia.ui.widgets.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_addresses_child.*

class AddressesChildFragment : BaseRecyclerFragment(), PlaceSelectionListener,
    TextSelectionListener, AddressesChildView {

    private lateinit var listAdapter: AddressListAdapter

    companion object {
        fun newInstance(): AddressesChildFragment {
            return AddressesChildFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_addresses_child
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        // Returning null gives this list no pull-to-refresh of its own, which is why onRefresh
        // does nothing.
        return null
    }

    override fun getRecyclerView(): RecyclerView {
        val recyclerView = addressesRecyclerView
        val dividerDrawable = ContextCompat.getDrawable(recyclerView.context, R.drawable.divider)
        // Each call adds another divider decoration to the same view.
        recyclerView.addItemDecoration(DividerItemDecoration(dividerDrawable!!))
        return recyclerView
    }

    override fun onRefresh() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        // listAdapter is lateinit and set in onCreate, so reading it before onCreate has run
        // throws.
        return listAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listAdapter = AddressListAdapter(this@AddressesChildFragment, this@AddressesChildFragment)
    }

    override fun showPlaces(key: String, places: List<Place>) {
        listAdapter.setPlaces(key, places)
    }

    override fun onPlaceSelected(place: Place) {
        startActivity(PlaceActivity.createIntent(context!!, place))
    }

    override fun onTextSelected(number: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val callIntent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$number")
        }
        startActivity(callIntent)
    }
}
