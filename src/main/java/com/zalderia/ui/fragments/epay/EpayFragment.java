/*
 * Shows the e-pay place list once the local place store has been synced in the background, and
 * switches the child area to a transfer screen when a place is picked. onCreateView starts
 * PlacesLoadTask with the progress view showing. The task's result is handled on the main thread:
 * it hides the progress view, reports a sync failure, and puts an EpayPlaceFragment into
 * R.id.frame_content. That fragment's click listener opens EpayTransferFragment on the child back
 * stack. The empty-state text is decided from getSortedPlaces after the sync, so a failed sync
 * still lists the places already stored.
 */
package com.zalderia.ui.fragments.epay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.popups.AlertDialogs;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.usecases.exception.UCException;

public class EpayFragment extends BaseFragment {

	@BindView(R.id.frame_content)
	FrameLayout frameLayout;
	@BindView(R.id.progress)
	View mProgress;
	@BindView(R.id.text_empty)
	TextView textEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accepted_places, container, false);
		ButterKnife.bind(this, view);
		// loadPlaces shows progress only when no places are stored, but the next line shows it in
		// every case, so the spinner stays up until the task's result arrives.
		loadPlaces();
		showProgress();
		return view;
	}

	private boolean isPlacesEmpty() {
		return App.getContainer().getPlaceUseCase().getSortedPlaces().size() == 0;
	}

	private void showLoadError() {
		AlertDialogs.showPlainMessage(getActivity(), getString(R.string.places_load_error));
	}

	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.GONE);
	}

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

	public void loadPlaces() {
		if (isPlacesEmpty())
			showProgress();
		new PlacesLoadTask().execute(false);
	}

	private void showFragment(Fragment fragment) {
		getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.frame_content, fragment, null)
			.commit();
	}

	private void showFragmentWithBackStack(Fragment fragment, String tag) {
		getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.frame_content, fragment, null)
			.addToBackStack(tag)
			.commit();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_accepted_places;
	}

	public class PlacesLoadTask extends AsyncTask<Boolean, Void, Exception> {

		@Override
		protected Exception doInBackground(Boolean... params) {
			try {
				fetchPlaces(params[0]);
			}
			catch (UCException e) {
				// Only UCException becomes a result; any other exception thrown by the sync is not
				// caught here.
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception e) {
			onPlacesLoaded(e);
		}

		protected void onPlacesLoaded(Exception e) {
			// The result is applied only when findVisibleFragment returns an EpayFragment;
			// otherwise the views are left as they are.
			if (findVisibleFragment() != null && findVisibleFragment() instanceof EpayFragment) {
				// After the error dialog, loading still goes on to the list, which then shows the
				// cached places.
				if (e != null) showLoadError();
				showContent();
				showFragment(new EpayPlaceFragment(place -> {
					openTransfer(place);
				}));
				if (isPlacesEmpty()) showEmptyText(); else hideEmptyText();
			}
		}

		private void openTransfer(Place place) {
			EpayTransferFragment fragment = new EpayTransferFragment(place.getId());
			// Added to the back stack under "epay", so going back returns to the list it replaced.
			showFragmentWithBackStack(fragment, "epay");
		}

		private void fetchPlaces(boolean forceReload) throws UCException {
			App.getContainer().getPlaceUseCase().syncPlacesIfNeeded(forceReload);
		}
	}

}
