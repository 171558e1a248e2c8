/*
 * Fills RatePopup's rating bar, feedback field, recall checkbox and both buttons from the inflated
 * layout when ButterKnife.bind runs, and clears all five on unbind.
 */
package com.zalderia.popups;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class RatePopup_ViewBinding implements Unbinder {

    private RatePopup target;

    @UiThread
    public RatePopup_ViewBinding(RatePopup target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from popup_rate or its view has another type,
        // naming the field in the message; onCreateView relies on all five being set.
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRatingBar'", RatingBar.class);
        target.mFeedback = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'mFeedback'", EditText.class);
        target.mRecall = Utils.findRequiredViewAsType(source, R.id.recall, "field 'mRecall'", CheckBox.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", Button.class);
        target.mOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'mOk'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RatePopup target = this.target;
        // The first unbind nulls target, so a second call fails here instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRatingBar = null;
        target.mFeedback = null;
        target.mRecall = null;
        target.mCancel = null;
        target.mOk = null;
    }
}
