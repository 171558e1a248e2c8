/*
 * Assigns each of OperationDetailsActivity's view fields from the given root view by id, and
 * clears them again on unbind. Utils.findRequiredViewAsType throws IllegalStateException naming
 * the field when the id is absent from the layout or the view has another type. A layout edit that
 * drops or retypes one of these ids therefore fails at bind time, not on first use.
 */
package com.zalderia.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class OperationDetailsActivity_ViewBinding implements Unbinder {

    /**
     * This is the only link to the activity; null marks the binding as already released.
     */
    private OperationDetailsActivity target;

    public OperationDetailsActivity_ViewBinding(OperationDetailsActivity target,
                                                View source) {
        this.target = target;

        target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'",
                ViewGroup.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'",
                Toolbar.class);
        target.placeText =
                Utils.findRequiredViewAsType(source, R.id.placeText, "field 'placeText'",
                        TextView.class);
        target.dateText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'dateText'",
                TextView.class);
        target.statusText =
                Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'",
                        TextView.class);
        target.typeText = Utils.findRequiredViewAsType(source, R.id.typeText, "field 'typeText'",
                TextView.class);
        target.earnBonusText =
                Utils.findRequiredViewAsType(source, R.id.earnBonusText, "field 'earnBonusText'",
                        TextView.class);
        target.spendBonusText =
                Utils.findRequiredViewAsType(source, R.id.spendBonusText, "field 'spendBonusText'",
                        TextView.class);
        target.extraPaymentText =
                Utils.findRequiredViewAsType(source, R.id.extraPaymentText, "field " +
                        "'extraPaymentText'", TextView.class);
        // extraPay is only a View, so just its presence is checked, not its type.
        target.extraPay = Utils.findRequiredView(source, R.id.extraPayBlock, "field 'extraPay'");
    }

    @Override public void unbind() {
        OperationDetailsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind call fails at the check above.
        // Nulling the fields lets the views be collected even if the activity object outlives
        // them.
        this.target = null;

        target.mRoot = null;
        target.mToolbar = null;
        target.placeText = null;
        target.dateText = null;
        target.statusText = null;
        target.typeText = null;
        target.earnBonusText = null;
        target.spendBonusText = null;
        target.extraPaymentText = null;
        target.extraPay = null;
    }
}
