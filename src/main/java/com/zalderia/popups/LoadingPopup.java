/*
 * Shows a transparent, non-cancelable loading dialog whose image is the launcher icon with an
 * endless wave animation. showIfNotShown shows it only when it is neither added nor already
 * pending. The back key is caught by a key listener that closes the popup and passes the press on
 * to the activity.
 */
package com.zalderia.popups;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;

import com.race604.drawable.wave.WaveDrawable;

@SuppressLint("ValidFragment")
public class LoadingPopup extends DialogFragment {

    @BindView(R.id.loadView) ImageView loadView;

    /**
     * isAdded keeps one instance from being shown twice, and the fragment manager, set as soon as
     * a show is committed, does so before that show has run. The same object can be shown again
     * after it is dismissed.
     */
    public void showIfNotShown(FragmentActivity activity) {
        if (!isAdded() && getFragmentManager() == null) show(activity.getSupportFragmentManager(), LoadingPopup.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        getDialog().setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable false on the fragment keeps back and outside taps from closing the dialog by
        // themselves, so back is handled only by the key listener below.
        setCancelable(false);
        getDialog().setOnKeyListener(this::onKeyPressed);
        View rootView = inflater.inflate(R.layout.popup_load, null);
        ButterKnife.bind(this, rootView);
        WaveDrawable waveDrawable = new WaveDrawable(getContext(), R.drawable.ic_launcher);
        loadView.setImageDrawable(waveDrawable);
        // Indeterminate mode makes the wave drawable animate continuously rather than show a fixed
        // level.
        waveDrawable.setIndeterminate(true);

        return rootView;
    }

    private boolean onKeyPressed(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the dialog does not handle it again; the
            // activity's own back handling runs after the popup is dismissed.
            dismiss();
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }
}
