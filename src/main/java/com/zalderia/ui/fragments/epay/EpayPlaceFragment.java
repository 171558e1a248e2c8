/*
 * Lists the stored places in a RecyclerView and passes clicks to the listener given at
 * construction. onViewCreated must build the adapter in setupRecycler before populateList uses it.
 * onResume redraws the list and attaches the pull-to-refresh listener, which onPause removes
 * again. A refresh only re-reads places from the local store and does not sync them.
 */
package com.zalderia.ui.fragments.epay;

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
import com.zalderia.helpers.Adapters.PlaceAdapter;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.ui.widgets.DividerItemDecoration2;
import com.zalderia.usecases.place.PlaceClickListener;

import java.util.List;

/**
 * The click listener arrives only through the constructor and is handed on to the adapter. One the
 * system restores has none until EpayFragment replaces it once places are loaded.
 */
@SuppressLint("ValidFragment")
public class EpayPlaceFragment extends BaseFragment {

	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.list)
	RecyclerView recyclerItems;
	private PlaceAdapter adapter;
	private PlaceClickListener callback;

	public EpayPlaceFragment() {
	}

	public EpayPlaceFragment(PlaceClickListener clickListener) {
		this.callback = clickListener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		setupRecycler();

		populateList();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws rows from the adapter's current list; places are not re-read from the store
		// here.
		adapter.notifyDataSetChanged();

		mSwipeRefreshLayout.setOnRefreshListener(() ->
				refresh());
	}

	private void refresh() {
		// The spinner is stopped at once because the reload below is a synchronous local read.
		mSwipeRefreshLayout.setRefreshing(false);
		populateList();
	}

	@Override
	public void onPause() {
		mSwipeRefreshLayout.setOnRefreshListener(null);
		super.onPause();
	}

	public void populateList() {
		List<Place> places = App.getContainer().getPlaceUseCase().getSortedPlaces();
		adapter.setPlaces(places);
	}

	private void setupRecycler() {
		// Lets the RecyclerView skip re-measuring itself when the adapter contents change.
		recyclerItems.setHasFixedSize(true);
		recyclerItems.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerItems.setItemAnimator(new DefaultItemAnimator());
		recyclerItems.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));
		// callback is null for an instance made with the no-argument constructor, so the adapter
		// then receives null.
		adapter = new PlaceAdapter(getActivity(), callback);
		recyclerItems.setAdapter(adapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_places_list;
	}


}
