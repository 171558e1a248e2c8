// Stand-in for android-maps-utils' SquareTextView (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A TextView as wide as it is high (the larger of its measured sides); made in code, its text is centred. */
public class SquareTextView extends TextView {

    public SquareTextView(Context context) {
        super(context);
        // The library sets no gravity here; it centres the text by shifting the canvas when
        // drawing.
        setGravity(Gravity.CENTER);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = MeasureSpec.makeMeasureSpec(Math.max(getMeasuredWidth(), getMeasuredHeight()), MeasureSpec.EXACTLY);
        super.onMeasure(side, side);
    }
}
