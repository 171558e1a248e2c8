/*
 * Frame layout that keeps a reference to a progress bar looked up by id for subclasses and
 * swallows touch events.
 */
package com.zalderia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalderia.bmstest.R;

public class ProgressFrame extends FrameLayout {

    private ProgressBar progressBar;

    public ProgressFrame(Context context) {
        super(context);
        initViews();
    }

    public ProgressFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProgressFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes every touch that reaches the frame itself, so taps its children
        // do not handle never reach views behind it.
        return true;
    }

}
