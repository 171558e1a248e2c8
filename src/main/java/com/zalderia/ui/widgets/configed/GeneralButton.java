/*
 * A button whose colours come from ThemeColors. Every constructor applies them through the
 * overridable applyColors.
 */
package com.zalderia.ui.widgets.configed;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zalderia.helpers.ThemeColors;

/**
 * A button in the text and background colours of the server config.
 */
public class GeneralButton extends AppCompatButton {

    public GeneralButton(Context context) {
        super(context);
        applyColors();
    }

    public GeneralButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public GeneralButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    /**
     * Called from the constructors, so an override runs before the subclass constructor body and
     * must not rely on subclass fields.
     */
    protected void applyColors() {
        ThemeColors.applyButtonColors(getContext(), this);
    }
}
