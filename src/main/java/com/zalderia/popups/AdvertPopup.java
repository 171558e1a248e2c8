/*
 * Shows a transparent, title-less dialog with a message and one OK button that closes it and then
 * notifies an optional click listener. open builds the popup and calls configure before show.
 * configure puts the message into the arguments bundle, which the framework restores when it
 * re-creates the fragment, while the listener is kept only in a field. onCreateView reads the
 * message back from the arguments after binding the views.
 */
package com.zalderia.popups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;
import com.zalderia.ui.widgets.configed.GeneralButton;

public class AdvertPopup extends DialogFragment {

    private OnClickListener clickListener;

    @BindView(R.id.adsMessage) TextView adsMessage;
    @BindView(R.id.okBalance) GeneralButton ok;

    public static void open(final FragmentActivity activity, final String message, final OnClickListener listener) {
        AdvertPopup instance = new AdvertPopup();
        instance.configure(message, listener);
        instance.show(activity.getSupportFragmentManager(), AdvertPopup.class.getSimpleName());
    }

    void configure(final String message, final OnClickListener clickListener) {
        this.clickListener = clickListener;
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Replaces the default dialog background with a transparent one, so only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        View rootView = inflater.inflate(R.layout.popup_ads, null);
        ButterKnife.bind(this, rootView);
        ok.setOnClickListener(this::onOkClicked);
        adsMessage.setText(getArguments().getString("message"));
        return rootView;
    }

    private void onOkClicked(final View view) {
        // Dismiss happens first, then the listener, if any, gets the OK button as its view; with a
        // null listener the button only closes the popup.
        dismiss();
        if (clickListener != null) clickListener.onClick(view);
    }
}
