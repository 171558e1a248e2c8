// Stand-in for material-datepicker's DatePickerFragmentDialog (served from no registry here): the framework's DatePickerDialog in a DialogFragment.
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.DatePicker;

/**
 * Shows the date (month zero-based, as in Calendar) limited to the min and max dates if set, and
 * gives the date chosen to the listener. Colours: ok and cancel buttons take their own colour, else
 * the accent colour.
 */
public class DatePickerFragmentDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Long minDate;
    private Long maxDate;
    private Integer accentColor;
    private Integer okColor;
    private Integer cancelColor;

    public DatePickerFragmentDialog() {
    }

    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    /** The earliest date that can be picked, in milliseconds since the epoch. */
    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    /** The latest date that can be picked, in milliseconds since the epoch. */
    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setOkColor(int color) {
        okColor = color;
    }

    public void setCancelColor(int color) {
        cancelColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePickerDialog dialog = new DatePickerDialog(requireContext(), getTheme(), this::dateSet, year, monthOfYear, dayOfMonth);
        DatePicker picker = dialog.getDatePicker();
        if (minDate != null) {
            picker.setMinDate(minDate);
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate);
        }
        dialog.setOnShowListener(shown -> {
            color(dialog.getButton(Dialog.BUTTON_POSITIVE), okColor != null ? okColor : accentColor);
            color(dialog.getButton(Dialog.BUTTON_NEGATIVE), cancelColor != null ? cancelColor : accentColor);
        });
        return dialog;
    }

    private static void color(Button button, Integer color) {
        if (button != null && color != null) {
            button.setTextColor(color);
        }
    }

    private void dateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        if (listener != null) {
            listener.onDateSet(this, year, monthOfYear, dayOfMonth);
        }
    }
}
