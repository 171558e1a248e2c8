/*
 * Lists bookable places in a RecyclerView inside the booking screen, reading them from the place
 * use case's booking-place list. Tapping a place asks the parent BookingFragment to push a
 * BookingOrderFragment for it. Pull-to-refresh reloads the same local list, and its listener is
 * attached only between onResume and onPause.
 */
package com.zalderia.ui.fragments.booking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.Adapters.BookingAdapter;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.ui.widgets.DividerItemDecoration2;

import java.util.List;

@SuppressLint("ValidFragment")
public class BookingPlaceFragment extends BaseFragment {

    private BookingAdapter adapter;

    @BindView(R.id.list)
    RecyclerView recyclerItems;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The adapter must exist before loadPlaces and onResume run, since both of them use it.
        setupRecyclerView();

        loadPlaces();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the adapter's current data, for example on returning from the order
        // screen.
        adapter.notifyDataSetChanged();

        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void onRefresh() {
        refreshPlaces();
        // The refresh spinner is cleared right after refreshPlaces, which reads the local list and
        // returns.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        // Removing the listener means a refresh gesture does nothing while the fragment is paused.
        mSwipeRefreshLayout.setOnRefreshListener(null);
        super.onPause();
    }

    public void loadPlaces() {
        // Reads the use case's booking-place list and does no network sync of its own.
        List<Place> places = App.getContainer().getPlaceUseCase().getBookingPlaces();
        adapter.setPlaces(places);
    }

    public void refreshPlaces() {
        List<Place> places = App.getContainer().getPlaceUseCase().getBookingPlaces();
        adapter.setPlaces(places);
    }

    private void setupRecyclerView() {
        recyclerItems.setHasFixedSize(true);
        recyclerItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerItems.setItemAnimator(new DefaultItemAnimator());
        recyclerItems.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));

        adapter = new BookingAdapter(getActivity(), (place) -> openBooking(place));

        recyclerItems.setAdapter(adapter);
    }

    private void openBooking(Place place) {
        ((BookingFragment) getParentFragment()).showChildFragment(BookingOrderFragment.newInstance(place));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_places_list;
    }

}
