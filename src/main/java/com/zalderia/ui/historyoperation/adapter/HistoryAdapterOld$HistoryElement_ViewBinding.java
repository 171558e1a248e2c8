/*
 * Connects an operation row holder to its views: the constructor looks up the place, earned, spent
 * and date text views and the extra-payment icon under the row's root view and stores them in the
 * holder's fields, and unbind sets them back to null. findRequiredViewAsType throws when an id is
 * missing under source.
 */
package com.zalderia.ui.historyoperation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalderia.bmstest.R;

public class HistoryAdapterOld$HistoryElement_ViewBinding implements Unbinder {
    private HistoryAdapterOld.HistoryElement target;

    public HistoryAdapterOld$HistoryElement_ViewBinding(HistoryAdapterOld.HistoryElement target, View source) {
        this.target = target;

        target.mPlace = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.place, "field 'mPlace'", TextView.class);
        target.amountEarn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.amountEarn, "field 'amountEarn'", TextView.class);
        target.amountSpent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.amountSpent, "field 'amountSpent'", TextView.class);
        target.mDateOperation = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.date_operation, "field 'mDateOperation'", TextView.class);
        target.extraPay = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.extraPay, "field 'extraPay'", ImageView.class);
    }

    @Override public void unbind() {
        HistoryAdapterOld.HistoryElement target = this.target;
        // unbind works once per binding; target is nulled first, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlace = null;
        target.amountEarn = null;
        target.amountSpent = null;
        target.mDateOperation = null;
        target.extraPay = null;
    }
}
