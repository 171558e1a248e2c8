// Stand-in for HorizontalCalendar (served from no registry here): a row of day cells over the given HorizontalCalendarView.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

/**
 * One cell per day from the range's start to its end (both included), showing weekday, day and
 * month. Today is selected at first (the nearest end of the range when today is outside it);
 * tapping a cell selects its day and tells the listener.
 */
public class HorizontalCalendar {
    private final HorizontalCalendarView view;
    private final Calendar start;
    private final int days;
    private int selected;
    private HorizontalCalendarListener listener;

    private HorizontalCalendar(HorizontalCalendarView view, Calendar start, Calendar end, int cellsOnScreen) {
        this.view = view;
        this.start = dayOf(start);
        Calendar last = dayOf(end);
        int count = 1;
        for (Calendar day = (Calendar) this.start.clone(); day.before(last); day.add(Calendar.DAY_OF_MONTH, 1)) {
            count++;
        }
        this.days = count;
        Calendar today = dayOf(Calendar.getInstance());
        selected = today.before(this.start) ? 0 : today.after(last) ? days - 1 : positionOf(today);
        view.cellsOnScreen = cellsOnScreen;
        view.row.removeAllViews();
        for (int i = 0; i < days; i++) {
            view.row.addView(cell(view.getContext(), i));
        }
        view.sizeCells();
        // Nothing scrolls the selection into view here; the library centres the selected day, at
        // start and on each tap.
        showSelection();
    }

    private static Calendar dayOf(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private int positionOf(Calendar day) {
        int position = 0;
        for (Calendar at = (Calendar) start.clone(); at.before(day); at.add(Calendar.DAY_OF_MONTH, 1)) {
            position++;
        }
        return position;
    }

    private Calendar dateAt(int position) {
        Calendar date = (Calendar) start.clone();
        date.add(Calendar.DAY_OF_MONTH, position);
        return date;
    }

    private View cell(Context context, final int position) {
        Calendar date = dateAt(position);
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        // The day number has no leading zero here; the library's default middle format is "dd", so
        // the fifth shows as 05.
        cell.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(date.getTime()) + "\n"
                + date.get(Calendar.DAY_OF_MONTH) + "\n"
                + new SimpleDateFormat("MMM", Locale.getDefault()).format(date.getTime()));
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cell.setOnClickListener(v -> select(position));
        return cell;
    }

    private void select(int position) {
        selected = position;
        showSelection();
        if (listener != null) {
            listener.onDateSelected(getSelectedDate(), position);
        }
    }

    private void showSelection() {
        for (int i = 0; i < view.row.getChildCount(); i++) {
            TextView cell = (TextView) view.row.getChildAt(i);
            boolean isSelected = i == selected;
            cell.setSelected(isSelected);
            cell.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            cell.setBackgroundColor(isSelected ? Color.argb(0x33, 0, 0, 0) : Color.TRANSPARENT);
        }
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    /** The selected day (at midnight); a copy. */
    public Calendar getSelectedDate() {
        return dateAt(selected);
    }

    public static class Builder {
        private final View rootView;
        private final int viewId;
        private Calendar start;
        private Calendar end;
        private int datesNumberOnScreen = 5;

        /** The calendar goes into rootView's HorizontalCalendarView with this id. */
        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            datesNumberOnScreen = count;
            return this;
        }

        public HorizontalCalendar build() {
            if (start == null || end == null) {
                throw new IllegalStateException("HorizontalCalendar range not set");
            }
            if (end.before(start)) {
                throw new IllegalArgumentException("HorizontalCalendar range ends before it starts");
            }
            View view = rootView.findViewById(viewId);
            if (!(view instanceof HorizontalCalendarView)) {
                throw new IllegalArgumentException("no HorizontalCalendarView with id " + viewId);
            }
            return new HorizontalCalendar((HorizontalCalendarView) view, start, end, datesNumberOnScreen);
        }
    }
}
