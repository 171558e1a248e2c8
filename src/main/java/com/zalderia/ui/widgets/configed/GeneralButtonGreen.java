/*
 * Overrides applyColors, so the constructors inherited from GeneralButton set fixed colours
 * instead of the ThemeColors ones.
 */
package com.zalderia.ui.widgets.configed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A GeneralButton that stands out in green, with white text.
 */
public class GeneralButtonGreen extends GeneralButton {

    public GeneralButtonGreen(Context context) {
        super(context);
    }

    public GeneralButtonGreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralButtonGreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyColors() {
        // super.applyColors is not called, so none of the config colours are kept.
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#2E7D32"));
    }
}
