// Stand-in for the ExpandableLayout library (served from no registry here): a header that is always shown over content that shows or hides.
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The header and content come from the layout attributes el_headerLayout and el_contentLayout
 * (layout resources), or else from the first and second child views in the XML. The content starts
 * hidden; tapping the header shows or hides it until the header's touch listener is replaced.
 */
public class ExpandableLayout extends LinearLayout {
    private final FrameLayout headerLayout;
    private final FrameLayout contentLayout;
    private boolean opened;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = new FrameLayout(context);
        contentLayout = new FrameLayout(context);
        contentLayout.setVisibility(GONE);
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                int layout = attrs.getAttributeResourceValue(i, 0);
                if (layout != 0 && "el_headerLayout".equals(attrs.getAttributeName(i))) {
                    LayoutInflater.from(context).inflate(layout, headerLayout, true);
                } else if (layout != 0 && "el_contentLayout".equals(attrs.getAttributeName(i))) {
                    LayoutInflater.from(context).inflate(layout, contentLayout, true);
                }
            }
        }
        headerLayout.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
                if (opened) {
                    hide();
                } else {
                    show();
                }
            }
            return true;
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // children written in the XML: the first is the header, the second the content
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            FrameLayout target = headerLayout.getChildCount() == 0 ? headerLayout : contentLayout;
            target.addView(child);
        }
    }

    public FrameLayout getHeaderLayout() {
        return headerLayout;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public boolean isOpened() {
        return opened;
    }

    public void show() {
        opened = true;
        // The content appears at once here, and hide() below removes it at once, whereas the
        // library animates both the expansion and the collapse.
        contentLayout.setVisibility(VISIBLE);
    }

    public void hide() {
        opened = false;
        contentLayout.setVisibility(GONE);
    }
}
