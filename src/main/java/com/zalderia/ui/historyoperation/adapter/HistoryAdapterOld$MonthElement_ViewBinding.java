/*
 * Connects a month header holder to its single month text view and clears that field again on
 * unbind.
 */
package com.zalderia.ui.historyoperation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalderia.bmstest.R;

public class HistoryAdapterOld$MonthElement_ViewBinding implements Unbinder {
    private HistoryAdapterOld.MonthElement target;

    public HistoryAdapterOld$MonthElement_ViewBinding(HistoryAdapterOld.MonthElement target, View source) {
        this.target = target;

        target.currentMonth = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.month, "field 'currentMonth'", TextView.class);
    }

    @Override public void unbind() {
        HistoryAdapterOld.MonthElement target = this.target;
        // A second unbind finds target already null and throws, since it is cleared before the
        // field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.currentMonth = null;
    }
}
