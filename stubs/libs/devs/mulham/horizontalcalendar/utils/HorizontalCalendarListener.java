// Stand-in for HorizontalCalendar's HorizontalCalendarListener (served from no registry here).
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {

    /** The user picked the date, the position-th day of the range (from 0). */
    public abstract void onDateSelected(Calendar date, int position);
}
