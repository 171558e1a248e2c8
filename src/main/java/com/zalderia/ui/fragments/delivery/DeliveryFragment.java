package com.zalderia.ui.fragments.delivery;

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
import com.zalderia.ui.activities.GoodsItemDetailsActivity;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.usecases.exception.UCException;

/**
 * Hosts the place list and goods lists as child fragments, and lets them switch between progress
 * and content and navigate on.
 */
public class DeliveryFragment extends BaseFragment implements DeliveryStepListener {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_accepted_places;
    }

    @BindView(R.id.frame_content)
    FrameLayout frameLayout;
    @BindView(R.id.progress)
    View mProgress;
    @BindView(R.id.text_empty)
    TextView textEmpty;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // showProgress shows the progress view and hides the content frame until the task posts its
        // result.
        loadPlaces();
        showProgress();
    }

    private boolean hasNoPlaces() {
        return App.getContainer().getPlaceUseCase().getSortedPlaces().size() == 0;
    }

    private void showLoadError() {
        AlertDialogs.showPlainMessage(getActivity(), getString(R.string.places_load_error));
    }

    /**
     * Shows progress and hides the content frame. showContent does the reverse.
     */
    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        mProgress.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
    }

    private void showEmptyText() {
        textEmpty.setVisibility(View.VISIBLE);
    }

    private void hideEmptyText() {
        textEmpty.setVisibility(View.GONE);
    }

    /**
     * Opens the goods list for this category on top of the current child.
     */
    @Override
    public void openCategory(String categoryId) {
        showChildFragment(new DeliveryListGoodsFragment(categoryId, this));
    }

    @Override
    public void openGoodsItem(String id) {
        GoodsItemDetailsActivity.start(getContext(), id);
    }

    /**
     * A raw AsyncTask whose parameters must be Boolean[]. Its result is null on success or the
     * UCException that was caught.
     */
    public class LoadPlacesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestPlaces((Boolean[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPlacesResult((Exception) o);
        }

        /**
         * args[0] is the forced flag, so at least one parameter must be passed.
         */
        protected Exception requestPlaces(Boolean... args) {
            try {
                fetchPlaces(args[0]);
            } catch (UCException e) {
                return e;
            }

            return null;
        }

        /**
         * Runs on the main thread. After an error the dialog is shown, and the place list and
         * empty text are still set up below.
         */
        protected void onPlacesResult(Exception res) {
            if (res != null) {
                showLoadError();
            }

            // The root and place list are only shown while findVisibleFragment returns a
            // DeliveryFragment.
            if (findVisibleFragment() != null && findVisibleFragment() instanceof DeliveryFragment) {
                showContent();
                showChildFragment(new DeliveryPlaceFragment(DeliveryFragment.this));
                if (hasNoPlaces()) {
                    showEmptyText();
                } else {
                    hideEmptyText();
                }
            }

        }

        private void fetchPlaces(boolean forced) throws UCException {
            App.getContainer().getPlaceUseCase().syncPlacesIfNeeded(forced);
        }

    }

    /**
     * Progress is shown only when no places are held yet. The load always runs with forced set to
     * false.
     */
    public void loadPlaces() {
        if (hasNoPlaces()) {
            showProgress();
        }
        // The task casts its parameters to Boolean[], so they are passed as one
        new LoadPlacesTask().execute(new Boolean[]{false});
    }

    private void showChildFragment(Fragment fragment) {
        if (fragment instanceof DeliveryListGoodsFragment) {
            // A goods list goes on the back stack, named by its category id, so Back returns to the
            // previous child. The place list replaces the content without a back stack entry.
            getChildFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, null).addToBackStack(((DeliveryListGoodsFragment) fragment).getCategoryId()).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, null).commit();
        }
    }
}
