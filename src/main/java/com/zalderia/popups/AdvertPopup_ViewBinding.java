/*
 * Fills AdvertPopup's message text and OK button from the inflated layout when ButterKnife.bind
 * runs, and nulls both fields again on unbind.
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

public class AdvertPopup_ViewBinding implements Unbinder {
    
    private AdvertPopup target;

    @UiThread
    public AdvertPopup_ViewBinding(AdvertPopup target, View source) {
        this.target = target;

        target.adsMessage = Utils.findRequiredViewAsType(source, R.id.adsMessage, "field 'adsMessage'", TextView.class);
        // The button is looked up under okBalance, the same id the balance popup uses, and must be
        // a GeneralButton or the lookup throws.
        target.ok = Utils.findRequiredViewAsType(source, R.id.okBalance, "field 'ok'", GeneralButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdvertPopup target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adsMessage = null;
        target.ok = null;
    }
}
