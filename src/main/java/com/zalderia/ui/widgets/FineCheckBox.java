/*
 * Checkbox that routes its platform checked-change callback through its own listener to a
 * separately set user listener, so a programmatic change can be made without notifying that
 * listener.
 */
package com.zalderia.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class FineCheckBox extends AppCompatCheckBox {

    public FineCheckBox(Context context) {
        super(context);
        installCheckListener();
    }

    public FineCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        installCheckListener();
    }

    public FineCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installCheckListener();
    }

    private OnCheckedChangeListener userCheckListener = null;

    private void installCheckListener() {
        // Installed by every constructor; calling setOnCheckedChangeListener from outside replaces
        // it and the user listener stops receiving changes.
        this.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dispatchChecked(buttonView, isChecked);
        });
    }

    private void dispatchChecked(CompoundButton buttonView, boolean isChecked) {
        if (userCheckListener != null)
            userCheckListener.onCheckedChanged(buttonView, isChecked);
    }

    public void setOnCheckedChangedByUserListener(OnCheckedChangeListener userCheckListener) {
        this.userCheckListener = userCheckListener;
    }

    /**
     * setChecked calls the checked-change callback before returning, so nulling the user listener
     * around it silences only this change; the saved listener is put back afterwards.
     */
    public void setCheckedWithoutFireListener(boolean value) {
        OnCheckedChangeListener userListener = userCheckListener;
        userCheckListener = null;
        setChecked(value);
        userCheckListener = userListener;
    }
}
