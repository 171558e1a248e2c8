/*
 * Shows cashback offers from the API in a grid, sorted from highest to lowest rating, with a text
 * box that filters them by name. onViewCreated binds the views, prepares the list and the search
 * box, then starts the first load. The swipe-to-refresh gesture and the search button repeat the
 * load or the filter, but only while the fragment is resumed. The last non-empty response is kept
 * in items, and every filter is built from that full list and handed to the adapter, so narrowing
 * the view never drops entries. Each finished load clears the search text.
 */
package com.zalderia.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.Adapters.CashbackAdapter;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.helpers.GridHelper;
import com.zalderia.staff.models.CashbackItem;
import com.zalderia.ui.base.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CashbackFragment extends BaseFragment {

    @BindView(R.id.list) RecyclerView listItems;
    @BindView(R.id.empty) TextView emptyView;
    @BindView(R.id.progress) ProgressBar progressBar;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.search) ImageView search;
    @BindView(R.id.searchText) EditText searchText;

    /**
     * Full sorted list from the last non-empty response; it stays null until then, and filterItems
     * does nothing while it is null or empty.
     */
    private List<CashbackItem> items;
    private CashbackAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cashback;
    }

    /**
     * Binding must come first because setupList and setupSearch use the bound views, and
     * loadCashback comes last because its callbacks use the adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        setupList();
        setupSearch();
        loadCashback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These listeners are attached here and removed in onPause, so refresh and search clicks
        // only act while the fragment is resumed.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadCashback());
        search.setOnClickListener(search -> onSearchClick(search));
    }

    private void onSearchClick(View search) {
        filterItems(searchText.getText().toString());
    }

    @Override
    public void onPause() {
        mSwipeRefreshLayout.setOnRefreshListener(null);
        search.setOnClickListener(null);
        super.onPause();
    }

    private void setupList() {
        listItems.setHasFixedSize(true);
        // The number of grid columns comes from GridHelper for the current context.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GridHelper.getSpanCount(getContext()));
        listItems.setLayoutManager(layoutManager);
        listItems.setItemAnimator(new DefaultItemAnimator());
        adapter = new CashbackAdapter(getContext());
        listItems.setAdapter(adapter);
        // The progress bar stays visible until the first response or failure hides it.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void setupSearch() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box restores the full list, because every name contains the empty
                // string.
                if (s.length() == 0) {
                    filterItems(searchText.getText().toString());
                }
                // A typed line break starts the search and is removed from the text
                for (int i = s.length(); i > 0; i = Math.min(i - 1, s.length())) {
                    if (s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                        filterItems(searchText.getText().toString());
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Keeps the items whose lower-cased name contains the lower-cased, trimmed filter. For
     * example, " Cafe " becomes "cafe", which keeps "Best Cafe" and drops "Bakery". With no loaded
     * items it returns before touching the adapter, which keeps what it already shows.
     */
    private void filterItems(String filter) {
        List<CashbackItem> filtered = new ArrayList<>();
        if(items == null || items.size() == 0) {
            return;
        }
        for(CashbackItem item : items) {
            if(item.getName().toLowerCase().contains(filter.toLowerCase().trim())) {
                filtered.add(item);
            }
        }
        adapter.setItems(filtered);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place, so the caller's list itself is reordered.
     */
    private void sortByRating(List<CashbackItem> items) {
        Collections.sort(items, (lhs, rhs) -> compareByRating(lhs, rhs));
    }

    private static int compareByRating(CashbackItem item1, CashbackItem item2) {
        // The arguments are swapped to give descending order. For ratings 3.5 (item1) and 4.8
        // (item2), Float.compare(4.8, 3.5) is positive, so 4.8 sorts first.
        return Float.compare(item2.getRating(), item1.getRating());
    }

    private void loadCashback() {
        App.createApi(APIClient.resolveCredentials(getActivity())).getCashback(new Callback<List<CashbackItem>>() {
            @Override
            public void success(List<CashbackItem> items, Response response) {
                handleResponse(items, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed load stops the spinner and shows the empty view, and it leaves items
                // and the adapter's list as they were.
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                searchText.setText("");
            }

            public void handleResponse(List<CashbackItem> items, Response response) {
                // A null or empty response leaves items at its previous value and does not change
                // the adapter.
                if(items != null && items.size() > 0) {
                    sortByRating(items);
                    // The sorted list is stored so that later searches filter against it.
                    CashbackFragment.this.items = items;
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // Clearing the box matches the unfiltered list just shown, and the watcher then
                // sees empty text and runs filterItems with "".
                searchText.setText("");
            }
        });
    }
}
