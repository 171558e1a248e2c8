/*
 * Shows a transparent, title-less dialog that announces a balance with a message and streams
 * confetti across the top while it is open. open builds the popup and calls configure before show.
 * onCreateView binds the views, fills the balance into a string resource pattern and sets the
 * message; onViewCreated, which runs right after, starts the confetti. OK dismisses the popup and
 * then notifies the optional click listener.
 */
package com.zalderia.popups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

public class BalancePopup extends DialogFragment {

    private OnClickListener clickListener;

    @BindView(R.id.message) TextView messageText;
    @BindView(R.id.balance) TextView balanceText;
    @BindView(R.id.viewKonfetti) KonfettiView viewKonfetti;
    @BindView(R.id.okBalance) GeneralButton ok;

    public static void open(final FragmentActivity activity, final String balance,  final String message, final OnClickListener listener) {
        BalancePopup instance = new BalancePopup();
        instance.configure(balance, message, listener);
        instance.show(activity.getSupportFragmentManager(), BalancePopup.class.getSimpleName());
    }

    /**
     * The annotation only informs lint; the runtime check below is what keeps the confetti from
     * starting on releases before Lollipop.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewKonfetti
                    .build()
                    .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                    .setDirection(0d, 359d)
                    .setSpeed(3f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(3000L)
                    .addShapes(new Shape[]{Shape.Square.INSTANCE})
                    .setPosition(-50f, view.getWidth() + 50f,-50f, -50f)
                    .streamFor(100, 10000L);
        }
    }

    /**
     * Must be called before show, because onCreateView reads all three values. The balance and
     * the message are kept in the arguments, so a re-created popup still shows them.
     */
    void configure( final String balance, final String message, final OnClickListener clickListener) {
        this.clickListener = clickListener;
        Bundle arguments = new Bundle();
        arguments.putString("balance", balance);
        arguments.putString("message", message);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        View rootView = inflater.inflate(R.layout.popup_balance, null);
        ButterKnife.bind(this, rootView);
        ok.setOnClickListener(this::onOkClicked);
        // The balance fills the format specifier in the popup_balance string, so with a pattern
        // such as "Balance: %s" a balance of "120" shows "Balance: 120".
        balanceText.setText(String.format(getString(R.string.popup_balance), getArguments().getString("balance")));
        messageText.setText(getArguments().getString("message"));
        return rootView;
    }

    private void onOkClicked(final View view) {
        // The listener, if set, runs after dismiss and gets the OK button as its view.
        dismiss();
        if (clickListener != null) clickListener.onClick(view);
    }
}
