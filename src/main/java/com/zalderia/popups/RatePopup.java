/*
 * Shows a title-less rating dialog with stars, a feedback field, a recall checkbox and OK and
 * Cancel buttons, and reports the outcome to a RatingListener. open sets the listener on a new
 * popup before show; since the listener is held only in a field, a re-created popup closes in
 * onCreate. Neither button dismisses the popup here: each passes the dialog to the listener, which
 * decides when to close it.
 */
package com.zalderia.popups;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;

@SuppressLint("ValidFragment")
public class RatePopup extends DialogFragment {

    private RatingListener listener;

    @BindView(R.id.rating) RatingBar mRatingBar;
    @BindView(R.id.feedback) EditText mFeedback;
    @BindView(R.id.recall) CheckBox mRecall;
    @BindView(R.id.cancel) Button mCancel;
    @BindView(R.id.ok) Button mOk;

    public RatePopup() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A popup the framework re-creates has no listener to report to, so it closes.
        if (listener == null) dismiss();
    }

    public static void open(final FragmentActivity activity, final RatingListener listener) {
        RatePopup instance = new RatePopup();
        instance.setListener(listener);
        instance.show(activity.getSupportFragmentManager(), RatePopup.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        View rootView = inflater.inflate(R.layout.popup_rate, null);
        ButterKnife.bind(this, rootView);
        mRatingBar.setOnRatingBarChangeListener(this::onRatingChanged);
        // OK starts disabled and is enabled only while the rating is at least one whole star.
        mOk.setEnabled(false);
        mOk.setOnClickListener(this::onOkClicked);
        mCancel.setOnClickListener(this::onCancelClicked);
        return rootView;
    }

    private void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
        // The rating is truncated before the test, so half a star, 0.5, gives 0 and keeps OK
        // disabled, while 1.5 gives 1 and enables it.
        mOk.setEnabled((int) rating > 0);
    }

    private void onOkClicked(final View view) {
        // The star count is truncated to an int, so a rating of 3.5 is reported as 3; the feedback
        // text may be empty.
        listener.onSubmit(getDialog(), (int) mRatingBar.getRating(), mRecall.isChecked(), mFeedback.getText().toString());
    }

    private void onCancelClicked(final View view) {
        listener.onCancel(getDialog());
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    public interface RatingListener {

        void onSubmit(final Dialog dialog, final int rating, final boolean recall, final String feedback);

        void onCancel(final Dialog dialog);

    }
}
