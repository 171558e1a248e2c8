/*
 * Runs the booking screen. When the view is created it shows a progress indicator and starts a
 * background AsyncTask that syncs places through the place use case. When the task finishes, it
 * swaps the progress view for a content frame and places a BookingPlaceFragment in that frame as a
 * child. The empty-state text is then set from the use case's sorted place list. showChildFragment
 * manages the child frame, and the place list calls it to push later screens onto the child back
 * stack.
 */
package com.zalderia.ui.fragments.booking;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.popups.AlertDialogs;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.usecases.exception.UCException;

public class BookingFragment extends BaseFragment {

    @BindView(R.id.frame_content)
    FrameLayout frameLayout;
    @BindView(R.id.progress)
    View mProgress;
    @BindView(R.id.text_empty)
    TextView textEmpty;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before loadPlaces and showLoading, because both of them touch the
        // bound views.
        ButterKnife.bind(this, view);

        loadPlaces();
        // This runs whether or not places are cached, so the progress indicator stays up until
        // handleResult replaces it.
        showLoading();
    }

    // ////////////////////////////////////////////////////////////////////////
    // //////////////////////////////// Data ////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    private boolean isPlacesEmpty() {
        // Emptiness comes from the use case's local sorted list, not from the sync result. A
        // failed sync with places already stored still counts as non-empty.
        return App.getContainer().getPlaceUseCase().getSortedPlaces().size() == 0;
    }

    // ////////////////////////////////////////////////////////////////////////
    // //////////////////////////////// Loading ////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////



    private void showLoadError() {
        AlertDialogs.showPlainMessage(getActivity(), getString(R.string.places_load_error));
    }

    @Override
    public void showLoading() {
        mProgress.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        mProgress.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
    }

    private void showEmptyMessage() {
        textEmpty.setVisibility(View.VISIBLE);
    }

    private void hideEmptyMessage() {
        textEmpty.setVisibility(View.GONE);
    }

    public void loadPlaces() {
        if (isPlacesEmpty()) {
            showLoading();
        }

        // The false argument reaches syncPlacesIfNeeded as its reset flag.
        new LoadTask().execute(false);
    }

    public class LoadTask extends AsyncTask<Boolean, Void, Exception> {

        @Override
        protected Exception doInBackground(Boolean... params) {
            // Only UCException is caught and handed to onPostExecute. Any unchecked exception
            // propagates out of doInBackground instead.
            Exception ex = null;
            try {
                fetchPlaces(params[0]);
            } catch (UCException e) {
                ex = e;
            }
            return ex;
        }

        @Override
        protected void onPostExecute(final Exception e) {
            // onPostExecute runs on the main thread, which is why handleResult can change views
            // directly.
            handleResult(e);
        }

        protected void handleResult(Exception e) {
            boolean hasErrors = e != null;

            if (hasErrors) {
                // The error is only reported. The flow goes on, so cached places are still shown
                // after a failed sync.
                showLoadError();
            }

            // If the user left the booking screen while the task ran, it returns here and leaves
            // the views as they are.
            if (findVisibleFragment() == null || !(findVisibleFragment() instanceof BookingFragment)) {
                return;
            }

            hideLoading();
            // open list fragment
            showChildFragment(new BookingPlaceFragment());

            if (isPlacesEmpty()) {
                showEmptyMessage();
            } else {
                hideEmptyMessage();
            }
        }

        private void fetchPlaces(boolean reset) throws UCException {
            App.getContainer().getPlaceUseCase().syncPlacesIfNeeded(reset);
        }
    }

    public void showChildFragment(Fragment fragment) {
        // Each call replaces the frame and adds a back-stack entry tagged with the fragment's
        // toString(). Pressing back then restores the previous child.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment, null)
                .addToBackStack(fragment.toString())
                .commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_accepted_places;
    }
}
