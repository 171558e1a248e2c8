package com.zalderia.popups

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalderia.bmstest.R
import com.zalderia.helpers.ThemeColors
import com.zalderia.staff.models.Operation
import com.zalderia.ui.widgets.configed.GeneralButton
import com.pressanim.effects.PressAnimation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A filter for operations, shown as a full-width dialog fragment. The caller passes type and
 * status flags plus an optional date range, and the user toggles rows and picks dates. Apply then
 * sends the result to filterListener and closes the dialog. Lint's ValidFragment check is silenced
 * because the class takes constructor arguments. The framework re-creates fragments through the
 * no-argument constructor, so all of this state is lost on restore.
 */
@SuppressLint("ValidFragment")
class FilterDialog(private val filterListener: FilterListener, types: Map<Operation.Types, Boolean>,
                   status: Map<Operation.Statuses, Boolean>, private val fromDate: Date?, private val toDate: Date?) : DialogFragment() {

    // Used when the system restores the dialog: its listener is lost then, so onCreate closes it.
    constructor() : this(object : FilterListener {
        // An empty callback, so a restored instance reports to no one.
        override fun onAccept(startDate: Date?, endDate: Date?, types: Map<Operation.Types, Boolean>, statuses: Map<Operation.Statuses, Boolean>) {}
    }, emptyMap(), emptyMap(), null, null)

    /**
     * This is a copy of the caller's map that the row clicks flip, and it is handed as-is to
     * onAccept. toggleType needs an entry for every type it toggles, or its !! throws.
     */
    private val typeStates: MutableMap<Operation.Types, Boolean> = types.toMutableMap()
    /**
     * This is a copy of the caller's status map with the same rules as typeStates. Each key
     * toggled by a row must be present.
     */
    private val statusStates: MutableMap<Operation.Statuses, Boolean> = status.toMutableMap()
    /**
     * Uses the default locale. It formats the initial dates and parses the field text back on
     * Apply, so it must match the text the date pickers write.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy")

    /**
     * Adds the dialog to the activity's support fragment manager, tagged with the class's simple
     * name.
     */
    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, FilterDialog::class.java.simpleName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the framework builds the dialog, or the no-title
        // full-width style is not applied.
        setStyle(STYLE_NO_TITLE, R.style.FullWidthDialog)
        // A non-null bundle means a re-created instance. It holds the empty no-argument defaults
        // instead of the caller's filter, so it is closed at once. The state-loss variant avoids
        // an exception if state was already saved.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The window background is made transparent so only the layout's own background, tinted in
        // applyTextColors, is visible. requestWindowFeature is called before the content view is
        // set.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The view is inflated with no parent, so the dialog window supplies the layout params.
        return inflater.inflate(R.layout.popup_filter, null);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All four helpers read the inflated view through view!!, which is non-null from here on.
        // updateTicks runs last and sets the initial ticks and dates from the constructor values.
        applyTextColors()
        animateItems()
        setListeners()
        updateTicks()
    }

    private fun updateTicks() {
        // The test is "== false", so a flag that is missing counts as selected. For example, with
        // no PAYMENT key, null == false is false and paymentTic stays VISIBLE.
        view!!.findViewById<ImageView>(R.id.paymentTic).visibility = if (typeStates[Operation.Types.PAYMENT] == false) View.GONE else View.VISIBLE
        view!!.findViewById<ImageView>(R.id.equalizingTic).visibility = if (typeStates[Operation.Types.EQUALIZING] == false) View.GONE else View.VISIBLE
        view!!.findViewById<ImageView>(R.id.depositTic).visibility = if (typeStates[Operation.Types.DEPOSIT] == false) View.GONE else View.VISIBLE
        view!!.findViewById<ImageView>(R.id.cashbackTic).visibility = if (typeStates[Operation.Types.CASHBACK] == false) View.GONE else View.VISIBLE
        view!!.findViewById<ImageView>(R.id.cancelTic).visibility = if (statusStates[Operation.Statuses.CANCEL] == false) View.GONE else View.VISIBLE
        view!!.findViewById<ImageView>(R.id.acceptedTic).visibility = if (statusStates[Operation.Statuses.PROCESSED] == false) View.GONE else View.VISIBLE
        view!!.findViewById<ImageView>(R.id.readyTic).visibility = if (statusStates[Operation.Statuses.READY] == false) View.GONE else View.VISIBLE
        // Without a date the field keeps its layout text. Apply turns empty text into a null
        // bound.
        if (fromDate != null) {
            view!!.findViewById<TextView>(R.id.startDate).text = dateFormat.format(fromDate)
        }
        if (toDate != null) {
            view!!.findViewById<TextView>(R.id.endDate).text = dateFormat.format(toDate)
        }
    }

    /**
     * Applies the theme to the popup background, the three section headings, and the default color
     * to every label, tick icon and date field. This includes the hint color shown while a date
     * field is empty.
     */
    private fun applyTextColors() {
        ThemeColors.applyDialogBackground(context, view!!.findViewById<LinearLayout>(R.id.viewPopup))
        ThemeColors.applyButtonColors(context, view!!.findViewById<TextView>(R.id.textDate))
        ThemeColors.applyButtonColors(context, view!!.findViewById<TextView>(R.id.typeOpText))
        ThemeColors.applyButtonColors(context, view!!.findViewById<TextView>(R.id.statusTransText))
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.startDate), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.endDate), R.color.text_default_color)
        ThemeColors.applyHintTextColorFromParams(context, view!!.findViewById<TextView>(R.id.startDate), R.color.text_default_color)
        ThemeColors.applyHintTextColorFromParams(context, view!!.findViewById<TextView>(R.id.endDate), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.filterText), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.paymentText), R.color.text_default_color)
        ThemeColors.applyIconTintFromParams(context, view!!.findViewById<ImageView>(R.id.paymentTic), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.depositText), R.color.text_default_color)
        ThemeColors.applyIconTintFromParams(context, view!!.findViewById<ImageView>(R.id.depositTic), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.cashbackText), R.color.text_default_color)
        ThemeColors.applyIconTintFromParams(context, view!!.findViewById<ImageView>(R.id.cashbackTic), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.equalizingText), R.color.text_default_color)
        ThemeColors.applyIconTintFromParams(context, view!!.findViewById<ImageView>(R.id.equalizingTic), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.readyText), R.color.text_default_color)
        ThemeColors.applyIconTintFromParams(context, view!!.findViewById<ImageView>(R.id.readyTic), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.acceptedText), R.color.text_default_color)
        ThemeColors.applyIconTintFromParams(context, view!!.findViewById<ImageView>(R.id.acceptedTic), R.color.text_default_color)
        ThemeColors.applyTextColorFromParams(context, view!!.findViewById<TextView>(R.id.cancelText), R.color.text_default_color)
        ThemeColors.applyIconTintFromParams(context, view!!.findViewById<ImageView>(R.id.cancelTic), R.color.text_default_color)
    }

    // Press feedback animation for every clickable item
    private fun animateItems() {
        // The same press animation setup is attached to the seven toggle rows and the two date
        // fields. These are exactly the views that get click listeners, apart from the Apply
        // button.
        for (v in arrayOf<View>(
                view!!.findViewById<LinearLayout>(R.id.payment),
                view!!.findViewById<LinearLayout>(R.id.deposit),
                view!!.findViewById<LinearLayout>(R.id.cashback),
                view!!.findViewById<LinearLayout>(R.id.equalizing),
                view!!.findViewById<LinearLayout>(R.id.accepted),
                view!!.findViewById<LinearLayout>(R.id.ready),
                view!!.findViewById<LinearLayout>(R.id.cancel),
                view!!.findViewById<TextView>(R.id.startDate),
                view!!.findViewById<TextView>(R.id.endDate)
        )) {
            PressAnimation.attachTo(v).setScale(0.1f).setDuration(150).setEnabled(true).start()
        }
    }

    /**
     * The type rows go to toggleType and the status rows to toggleStatus. Note that the accepted
     * row maps to PROCESSED, not to a status of its own name.
     */
    private fun setListeners() {
        view!!.findViewById<LinearLayout>(R.id.payment).setOnClickListener { toggleType(Operation.Types.PAYMENT) }
        view!!.findViewById<LinearLayout>(R.id.deposit).setOnClickListener { toggleType(Operation.Types.DEPOSIT) }
        view!!.findViewById<LinearLayout>(R.id.equalizing).setOnClickListener { toggleType(Operation.Types.EQUALIZING) }
        view!!.findViewById<LinearLayout>(R.id.cashback).setOnClickListener { toggleType(Operation.Types.CASHBACK) }
        view!!.findViewById<LinearLayout>(R.id.ready).setOnClickListener { toggleStatus(Operation.Statuses.READY) }
        view!!.findViewById<LinearLayout>(R.id.accepted).setOnClickListener { toggleStatus(Operation.Statuses.PROCESSED) }
        view!!.findViewById<LinearLayout>(R.id.cancel).setOnClickListener { toggleStatus(Operation.Statuses.CANCEL) }
        view!!.findViewById<GeneralButton>(R.id.apply).setOnClickListener {
            val startDate = view!!.findViewById<TextView>(R.id.startDate)
            // An empty field means no bound, so null is passed on. Otherwise the text is parsed
            // with dateFormat, which throws ParseException if the text does not match dd.MM.yyyy.
            val sDate = if (startDate.text == "") {
                null
            } else {
                dateFormat.parse(startDate.text.toString()).let { Date(it.time) }
            }

            val endDate = view!!.findViewById<TextView>(R.id.endDate)
            val eDate = if (endDate.text == "") {
                null
            } else {
                dateFormat.parse(endDate.text.toString()).let { Date(it.time) }
            }

            // The listener receives the live mutable maps, then the dialog closes. Apply is the
            // only path that reports a result, so dismissing any other way discards the changes.
            filterListener.onAccept(sDate, eDate, typeStates, statusStates)
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.startDate).setOnClickListener {
            // Each picker opens on today's date, not on the date already in the field.
            val currentCalendar = Calendar.getInstance()
            val dp = DatePickerDialog(context, R.style.DialogTheme,
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        val startDate = view!!.findViewById<TextView>(R.id.startDate)
                        // Calendar months are zero-based, hence month + 1. For example, day 5 with
                        // month index 0 becomes "05.01." followed by the year, which dateFormat
                        // can parse on Apply.
                        startDate.text = String.format("%02d.%02d.%02d", day, month + 1, year)
                    },
                    currentCalendar.get(Calendar.YEAR),
                    currentCalendar.get(Calendar.MONTH),
                    currentCalendar.get(Calendar.DAY_OF_MONTH))
            dp.show()
        }
        view!!.findViewById<TextView>(R.id.endDate).setOnClickListener {
            val currentCalendar = Calendar.getInstance()
            val dp = DatePickerDialog(context, R.style.DialogTheme,
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        val endDate = view!!.findViewById<TextView>(R.id.endDate)
                        endDate.text = String.format("%02d.%02d.%02d", day, month + 1, year)
                    },
                    currentCalendar.get(Calendar.YEAR),
                    currentCalendar.get(Calendar.MONTH),
                    currentCalendar.get(Calendar.DAY_OF_MONTH))
            dp.show()
        }
    }

    /**
     * Flips the stored flag, then updates only that status's tick. If the flag was true, the new
     * value is false and the tick is hidden; for example, READY true → false and readyTic set to
     * GONE. Any other status only flips its map entry and touches no view.
     */
    private fun toggleStatus(variant: Operation.Statuses) {
        val currentState = statusStates[variant]!!
        statusStates[variant] = !currentState
        when (variant) {
            Operation.Statuses.READY -> {
                view!!.findViewById<ImageView>(R.id.readyTic).visibility = if (currentState) View.GONE else View.VISIBLE
            }
            Operation.Statuses.PROCESSED -> {
                view!!.findViewById<ImageView>(R.id.acceptedTic).visibility = if (currentState) View.GONE else View.VISIBLE
            }
            Operation.Statuses.CANCEL -> {
                view!!.findViewById<ImageView>(R.id.cancelTic).visibility = if (currentState) View.GONE else View.VISIBLE
            }
            else -> {

            }
        }
    }

    /**
     * Works like toggleStatus for the four type rows. For example, DEPOSIT false → true and
     * depositTic set to VISIBLE. Any other type only flips its map entry.
     */
    private fun toggleType(variant: Operation.Types) {
        val currentState = typeStates[variant]!!
        typeStates[variant] = !currentState
        when (variant) {
            Operation.Types.PAYMENT -> {
                view!!.findViewById<ImageView>(R.id.paymentTic).visibility = if (currentState) View.GONE else View.VISIBLE
            }
            Operation.Types.DEPOSIT -> {
                view!!.findViewById<ImageView>(R.id.depositTic).visibility = if (currentState) View.GONE else View.VISIBLE
            }
            Operation.Types.CASHBACK -> {
                view!!.findViewById<ImageView>(R.id.cashbackTic).visibility = if (currentState) View.GONE else View.VISIBLE
            }
            Operation.Types.EQUALIZING -> {
                view!!.findViewById<ImageView>(R.id.equalizingTic).visibility = if (currentState) View.GONE else View.VISIBLE
            }
            else -> {

            }
        }
    }

    /**
     * Receives the filter when Apply is pressed. Each date is null if its field was left empty,
     * and the maps hold one flag per type or status, where true means the item was ticked.
     */
    interface FilterListener {
        fun onAccept(startDate: Date?, endDate: Date?, types: Map<Operation.Types, Boolean>, statuses: Map<Operation.Statuses, Boolean>)
    }
}
