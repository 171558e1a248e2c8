/*
 * Fills LoadingPopup's image view from the inflated layout when ButterKnife.bind runs and nulls it
 * again on unbind.
 */
package com.zalderia.popups;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class LoadingPopup_ViewBinding implements Unbinder {

    private LoadingPopup target;

    @UiThread
    public LoadingPopup_ViewBinding(LoadingPopup target, View source) {
        this.target = target;

        // The view must be an ImageView, since onCreateView sets the wave drawable on it right
        // after binding.
        target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoadingPopup target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadView = null;
    }
}
