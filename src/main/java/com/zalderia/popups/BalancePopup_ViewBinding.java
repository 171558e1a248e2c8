/*
 * Binds BalancePopup's message and balance texts, confetti view and OK button to views found in
 * the inflated layout, and clears them on unbind.
 */
package com.zalderia.popups;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;
import com.zalderia.ui.widgets.configed.GeneralButton;

import nl.dionsegijn.konfetti.KonfettiView;

public class BalancePopup_ViewBinding implements Unbinder {

    private BalancePopup target;

    @UiThread
    public BalancePopup_ViewBinding(BalancePopup target, View source) {
        this.target = target;

        target.messageText = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageText'", TextView.class);
        target.balanceText = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balanceText'", TextView.class);
        // The confetti view must exist in popup_balance, since onViewCreated draws through this
        // field right after binding.
        target.viewKonfetti = Utils.findRequiredViewAsType(source, R.id.viewKonfetti, "field 'viewKonfetti'", KonfettiView.class);
        target.ok = Utils.findRequiredViewAsType(source, R.id.okBalance, "field 'ok'", GeneralButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BalancePopup target = this.target;
        // Unbind is allowed once; the first call nulls target, so a repeat throws here before
        // touching the popup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messageText = null;
        target.balanceText = null;
        target.viewKonfetti = null;
        target.ok = null;
    }
}
