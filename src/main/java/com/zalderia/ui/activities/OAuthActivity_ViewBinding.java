/*
 * Binds the progress view into the activity's mProgress field and clears it on unbind; a second
 * unbind throws IllegalStateException.
 */
package com.zalderia.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class OAuthActivity_ViewBinding implements Unbinder {
    private OAuthActivity activity;

    public OAuthActivity_ViewBinding(OAuthActivity activity, View source) {
        this.activity = activity;
        // Throws when the layout has no view with the progress id.
        activity.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    }

    @Override public void unbind() {
        OAuthActivity activity = this.activity;
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        activity.mProgress = null;
    }
}
