/*
 * Shows either a booking form or a call-the-place panel for one place. newInstance stores only the
 * place id and the booking flag as arguments. onCreateView looks the Place up again, and
 * onViewCreated picks the mode from the flag. In booking mode the form is prefilled from the
 * stored card when a token exists, a horizontal calendar supplies the date and a time picker
 * supplies the time. submitBooking then validates the input, builds a date-time string and sends
 * the booking through the use case with a Retrofit callback. On failure the user is offered a call
 * to the place's first listed phone number.
 */
package com.zalderia.ui.fragments.booking;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.popups.AlertDialogs;
import com.zalderia.staff.api.responses.BookingResponse;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.models.Card;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.activities.MainActivity;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.ui.widgets.configed.GeneralButton;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("ValidFragment")
public class BookingOrderFragment extends BaseFragment {

    // Fields
    @BindView(R.id.booking_order)
    ScrollView orderList;
    @BindView(R.id.pointName)
    TextView pointName;
    @BindView(R.id.text_phoneNumber)
    TextView textPhone;
    @BindView(R.id.phoneNumber)
    EditText phoneNumber;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.text_calendar)
    TextView textCalendar;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.chooseTime)
    TextView chooseTime;
    @BindView(R.id.comment)
    EditText comment;
    @BindView(R.id.text_comment)
    TextView textComment;
    @BindView(R.id.orderMe)
    GeneralButton orderMe;


    @BindView(R.id.callText)
    TextView callText;
    @BindView(R.id.call)
    View call;
    @BindView(R.id.callMe)
    GeneralButton callMe;
    private Place place = null;
    /**
     * Read from the "haveBook" argument in onCreateView; it decides which of the two panels
     * onViewCreated shows.
     */
    private boolean hasBooking;
    /**
     * Only created by setupCalendar in booking mode; buildBookingTime reads the selected date from
     * it.
     */
    HorizontalCalendar calendar;

    // Creating
    public static BookingOrderFragment newInstance(Place place) {
        BookingOrderFragment instance = new BookingOrderFragment();

        Bundle args = new Bundle();
        // Only primitives go into the arguments, so the Place itself has to be looked up again by
        // id in onCreateView.
        args.putBoolean("haveBook", place.isBooking());
        args.putInt("placeId", place.getId());
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking_order, container, false);
        ButterKnife.bind(this, root);


        hasBooking = getArguments().getBoolean("haveBook");
        // Resolved before onViewCreated runs, because both modes and every click handler read
        // place.
        place = App.getContainer().getPlaceUseCase().getPlaceById(getArguments().getInt("placeId"));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No-booking mode hides the whole form and shows the call panel instead.
        if (!hasBooking) {
            orderList.setVisibility(View.GONE);
            ThemeColors colors = new ThemeColors(getContext());
            colors.applyDefaultTextColor(callText, R.color.text_default_color);
            call.setVisibility(View.VISIBLE);

            // no booking, call to place
            if (place.getPhone() != null && !place.getPhone().equals("")) {
                // This displays the full phone string, which may hold several comma-separated
                // numbers. Dialing only ever uses the first one.
                callText.setText(getString(R.string.book_call) + " " + place.getPhone());
                callMe.setOnClickListener(this::dialPlace);
            } else {
                callText.setText(R.string.no_booking_available);
                // With no phone number the call button is hidden, so dialPlace cannot run.
                callMe.setVisibility(View.GONE);
            }


        } else {
            // Inputs
            if (!StringUtils.isNullOrEmpty(APIClient.loadCredentials(getContext()).getToken())) {
                Card card = App.getContainer().getCardUseCase().getCard();
                phoneNumber.setText(card.getPhone());
                name.setText(card.getFirstName() + " " + card.getLastName());
            } else {
                // The dialog's button opens login through openLogin, which casts the host activity
                // to MainActivity.
                AlertDialogs.showMessage(getActivity(), getString(R.string.auth_before), this::openLogin);
            }

            setupCalendar(view);

            bindPlaceDetails();

            // Submitting depends on calendar and the time picker, which setupCalendar and
            // bindPlaceDetails set up above.
            orderMe.setOnClickListener(this::submitBooking);
        }

    }

    private void dialPlace(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Only the first comma-separated number is dialed, trimmed; for example "12345, 67890"
        // becomes "tel:12345".
        intent.setData(Uri.parse("tel:" + place.getPhone().split(",")[0].trim()));
        getContext().startActivity(intent);
    }

    private void openLogin(DialogInterface dialog, int which) {
        ((MainActivity) getActivity()).openAuthActivity();
    }

    private void submitBooking(View view) {
        if (!validateInput()) {
            return;
        }

        // Both the success and failure callbacks hide this again before they check isAdded.
        showLoading();
        App.getContainer().getPlaceUseCase().bookPlace(place.getId(), name.getText().toString(), comment.getText().toString(), buildBookingTime(), phoneNumber.getText().toString(), new Callback<BookingResponse>() {
            @Override
            public void success(BookingResponse bookingResponse, Response response) {
                hideLoading();
                // Dialogs need an attached activity and string resources, so nothing more is shown
                // once the fragment is detached.
                if (!isAdded()) return;
                AlertDialogs.showMessage(getActivity(), getString(R.string.successfully_booked), (di, i) -> closeAfterBooking(di, i));
            }

            private void closeAfterBooking(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After the confirmation dialog is dismissed, the activity's back handling leaves
                // the order screen.
                getActivity().onBackPressed();
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                if (!isAdded()) return;

                // if failed give user phone number to call.
                if (place.getPhone() != null && !place.getPhone().equals("")) {
                    // The first number is appended straight after the error text, with no
                    // separator added here.
                    AlertDialogs.showMessageWithButton(getActivity(), getString(R.string.booking_error) + place.getPhone().split(",")[0].trim(),
                            (di, i) -> callBookingPhone(di, i), getString(R.string.call));
                } else {
                    AlertDialogs.showPlainMessage(getActivity(), getString(R.string.booking_error));
                }
            }

            private void callBookingPhone(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + place.getPhone().split(",")[0].trim()));
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Builds "YYYY-MM-DDTHH:MM:00" from the calendar date and the chooseTime text. For example,
     * MONTH 2, DAY_OF_MONTH 5 and time "09:30" give "YYYY-03-05T09:30:00".
     */
    private String buildBookingTime() {
        Calendar bookTime = calendar.getSelectedDate();
        // Calendar.MONTH is zero-based
        return bookTime.get(Calendar.YEAR) + "-" +
                String.format("%02d", bookTime.get(Calendar.MONTH) + 1) + "-" +
                String.format("%02d", bookTime.get(Calendar.DAY_OF_MONTH))
                + "T" + chooseTime.getText().toString() + ":00";
    }

    private void bindPlaceDetails() {
        pointName.setText(place.getTitle());

        ThemeColors colors = new ThemeColors(getContext());
        colors.applyDefaultTextColor(pointName, R.color.text_default_color);
        colors.applyDefaultTextColor(textPhone, R.color.text_default_color);
        colors.applyDefaultTextColor(textName, R.color.text_default_color);
        colors.applyDefaultTextColor(textCalendar, R.color.text_default_color);
        colors.applyDefaultTextColor(textTime, R.color.text_default_color);
        colors.applyDefaultTextColor(textComment, R.color.text_default_color);
        colors.applyTextFieldStyle(chooseTime);
        colors.applyTextFieldStyle(phoneNumber);
        colors.applyTextFieldStyle(name);
        colors.applyTextFieldStyle(comment);

        // A single picker is built here and reused for every tap. It starts at the hour and minute
        // current when the view was bound, in 24-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(getContext(), R.style.DialogTheme,
                (view, hour, minute) -> onTimeSet(view, hour, minute), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE), true);
        chooseTime.setOnClickListener(v -> showTimePicker(dialog, v));
    }

    private void onTimeSet(TimePicker view, int hour, int minute) {
        // Zero-pads both parts, so hour 9 and minute 5 become "09:05", the HH:MM shape
        // buildBookingTime appends seconds to.
        chooseTime.setText(String.format("%02d:%02d", hour, minute));
    }

    /**
     * Shows the one shared dialog built in bindPlaceDetails.
     */
    private static void showTimePicker(TimePickerDialog dialog, View v) {
        dialog.show();
    }

    /**
     * The checks run in order: name or phone empty, then phone shorter than 11 after
     * APIClient.digitsOnly, then no time chosen. The first failure shows its message and stops.
     */
    private boolean validateInput() {
        if (name.getText().toString().isEmpty() || phoneNumber.getText().toString().isEmpty()) {
            AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_fill));
            return false;
        }

        if (APIClient.digitsOnly(phoneNumber.getText().toString()).length() < 11) {
            AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_incorrect_phone));
            return false;
        }

        // chooseTime is only written by onTimeSet, so this check enforces that a time was chosen
        // in the picker.
        if (chooseTime.getText().toString().isEmpty()) {
            AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_fill));
            return false;
        }

        return true;
    }

    // Setup Calendar
    private void setupCalendar(View view) {
        // Selectable range: from today to one month ahead
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 1);

        Calendar startDate = Calendar.getInstance();

        calendar = new HorizontalCalendar.Builder(view, R.id.calendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(7).build();

        // Selection needs no handling here, because buildBookingTime reads getSelectedDate at
        // submit time.
        calendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
