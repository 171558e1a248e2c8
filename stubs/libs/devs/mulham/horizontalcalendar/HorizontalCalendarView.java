// Stand-in for HorizontalCalendar's HorizontalCalendarView (served from no registry here): a horizontally scrolling row for the day cells.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** Holds HorizontalCalendar's day cells; cellsOnScreen of them fill its width. */
public class HorizontalCalendarView extends HorizontalScrollView {
    /**
     * Day cells are plain children of one row here, so all are built and laid out at once, unlike
     * HorizontalCalendar's view, a RecyclerView that recycles them.
     */
    final LinearLayout row;
    int cellsOnScreen = 5;

    public HorizontalCalendarView(Context context) {
        this(context, null);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth) {
            post(this::sizeCells);
        }
    }

    void sizeCells() {
        int width = getWidth() / Math.max(1, cellsOnScreen);
        if (width <= 0) {
            return;
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
