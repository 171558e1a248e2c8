/*
 * Lists delivery places in a pull-to-refresh list. When a place is tapped, its categories are
 * fetched in the background and the host is asked to open the place's delivery root category. The
 * listener given to the constructor is the only link to the host: showProgress is called before
 * the fetch and openCategory after it. The first load and a pull to refresh both read the places
 * from the place use case and pass them to the adapter.
 */
package com.zalderia.ui.fragments.delivery;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.Adapters.PlaceDeliveryAdapter;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.ui.widgets.DividerItemDecoration2;

import java.util.List;

/**
 * The step listener arrives through the constructor instead of the arguments, so this lint check
 * is silenced.
 */
@SuppressLint("ValidFragment")
public class DeliveryPlaceFragment extends BaseFragment {

    @BindView(R.id.list)
    RecyclerView recyclerItems;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private PlaceDeliveryAdapter adapter;

    /**
     * Receives showProgress when a place is tapped and openCategory when its categories are ready.
     */
    private DeliveryStepListener listener;

    public DeliveryPlaceFragment(DeliveryStepListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        setupRecycler();
        loadPlaces();
    }

    /**
     * Redraws the rows on return. The adapter already exists because onViewCreated runs before
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the places on the calling thread and replaces the adapter's list.
     */
    public void loadPlaces() {
        List<Place> places = App.getContainer().getPlaceUseCase().getDeliveryPlaces();
        adapter.setPlaces(places);
    }

    public void refreshPlaces() {
        List<Place> places = App.getContainer().getPlaceUseCase().getDeliveryPlaces();
        adapter.setPlaces(places);
    }

    private void setupRecycler() {
        // Rows are laid out vertically with a divider and the default animations.
        recyclerItems.setHasFixedSize(true);
        recyclerItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerItems.setItemAnimator(new DefaultItemAnimator());
        recyclerItems.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new PlaceDeliveryAdapter(getActivity(), place -> {
            onPlaceSelected(place);
        });
        recyclerItems.setAdapter(adapter);

        // A pull gesture reloads the places through onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    /**
     * The listener shows progress first. The place's categories are then fetched in the background.
     */
    private void onPlaceSelected(Place place) {
        listener.showProgress();
        // Both parameters travel as strings, "true" to force a refresh and the place id, and are
        // parsed back in doInBackground.
        new SelectPlaceTask().execute(String.valueOf(true), String.valueOf(place.getId()));
    }


    /**
     * The spinner is stopped right after the reload, because refreshPlaces returns only once the
     * new list is set.
     */
    private void onRefresh() {
        refreshPlaces();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_places_list;
    }

    /**
     * Looks up the place and fetches its categories in the background. The place field is filled
     * there and read again on the main thread in onPostExecute.
     */
    class SelectPlaceTask extends AsyncTask<String, Void, Exception> {
        Place place = null;

        @Override
        protected Exception doInBackground(String... parameters) {
            // Parameter 0 is the refresh flag and parameter 1 the place id. The id is parsed to an
            // int for the lookup but passed to fetchCategories as text.
            boolean renew = Boolean.parseBoolean(parameters[0]);
            place = App.getContainer().getPlaceUseCase().getPlaceById(Integer.parseInt(parameters[1]));
            fetchCategories(renew, parameters[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            onSelectionDone(e);
        }

        /**
         * A non-null error is shown as a toast with the exception text, and no category is opened.
         */
        protected void onSelectionDone(Exception error) {
            if(error != null) {
                Toast.makeText(DeliveryPlaceFragment.this.getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            // After the categories are fetched, the place's delivery root category is opened.
            listener.openCategory(place.getDeliveryRootCategory());
        }

        private void fetchCategories(boolean renew, String placeId) {
            App.getContainer().getCartRepository().fetchCategories(renew, placeId);
        }
    }
}
