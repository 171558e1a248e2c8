// Stand-in for android-maps-utils' IconGenerator (the library needs the Google Maps renderer, which can't be had here).
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Draws a marker icon: the content view (a TextView unless set) on the background, both laid
 * out at their wrapped size.
 */
public class IconGenerator {
    private final Context context;
    private final LinearLayout container;
    private View content;

    public IconGenerator(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        int padding = Math.round(6 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        // This stub's default background is a plain white rectangle; the library's is a white
        // speech bubble.
        container.setBackgroundColor(Color.WHITE);
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        content = contentView;
    }

    /** The icon with the text in the content view (a TextView by default). */
    public Bitmap makeIcon(CharSequence text) {
        if (content == null) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            setContentView(textView);
        }
        // Here only a content view that is itself a TextView gets the text; the library also looks
        // for a TextView inside the content.
        if (content instanceof TextView) {
            ((TextView) content).setText(text);
        }
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
