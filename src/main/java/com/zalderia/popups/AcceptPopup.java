/*
 * Shows a title-less code-entry dialog with an agreement checkbox and hands the typed code to a
 * ConfirmListener. open creates the popup, stores it in the static instance so other code can
 * reach it through getInstance, attaches the listener and shows it. onCreateView then inflates the
 * layout, binds the views and wires the confirm button. The listener is held only in a field, not
 * in the arguments, so it has to be set before show and is absent when the framework re-creates
 * the fragment.
 */
package com.zalderia.popups;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;

@SuppressLint("ValidFragment")
public class AcceptPopup extends DialogFragment {

    /**
     * Last popup created by open; null until open is first called, and replaced by each later
     * call.
     */
    static AcceptPopup instance;

    private ConfirmListener listener;

    @BindView(R.id.confirm) TextView confirmCode;
    @BindView(R.id.code) EditText code;
    @BindView(R.id.agree) CheckBox agree;
    @BindView(R.id.agreeText) TextView agreeText;

    public AcceptPopup() {
    }

    public static AcceptPopup getInstance() {
        return instance;
    }

    public static void open(final FragmentActivity activity, final ConfirmListener listener) {
        instance = new AcceptPopup();
        instance.setListener(listener);
        instance.show(activity.getSupportFragmentManager(), AcceptPopup.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Title removal must come before the dialog's content is set, which DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        View rootView = inflater.inflate(R.layout.popup_code, null);
        ButterKnife.bind(this, rootView);
        setUpViews();
        return rootView;
    }

    private void setUpViews() {
        // The agreement string is parsed as HTML, and LinkMovementMethod makes any links in it
        // respond to taps.
        agreeText.setText(Html.fromHtml(getString(R.string.registration_agree)));
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        confirmCode.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Passes the code as typed, possibly empty, once the agreement is ticked, and leaves dismissing
     * to the listener. A popup without one (the code request not answered, or re-created by the
     * system) closes instead.
     */
    private void onConfirmClicked(View view) {
        if (!agree.isChecked()) {
            AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_need_to_agree));
            return;
        }
        if (listener == null) {
            dismiss();
            return;
        }
        listener.confirm(getDialog(), code.getText().toString());
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void confirm(final Dialog dialog, final String code);
    }
}
