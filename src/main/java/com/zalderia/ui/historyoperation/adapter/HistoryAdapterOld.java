/*
 * Fills a RecyclerView with payment operations grouped under month header rows. setOperations
 * copies the list and builds monthStarts, one flag per row, which is the only row layout:
 * getItemCount is its size, getItemViewType reads it, and getOperation turns a row position into
 * an operation index by subtracting the headers before it. onCreateViewHolder and onBindViewHolder
 * then pick the header or operation holder by view type. Operation rows are themed, filled, struck
 * through when cancelled and open the details screen on click.
 */
package com.zalderia.ui.historyoperation.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.staff.models.Operation;
import com.zalderia.ui.activities.OperationDetailsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class HistoryAdapterOld extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Operation date strings must match this format for month grouping to work; parseDate falls back
   * to the current time when one does not.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  private Context context;
  private List<Operation> operations;
  // true marks a month header row, false an operation row
  private List<Boolean> monthStarts;

  public HistoryAdapterOld(Context context) {
    this.context = context;
    operations = new ArrayList<>();
    monthStarts = new ArrayList<>();
  }

  /**
   * View type 2 inflates a month header; type 1 and any other value, including the 0 returned for
   * an empty list, inflate an operation row.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 1:
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_operation, parent, false);
        return new HistoryElement(view1);

      case 2:
        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month, parent, false);
        return new MonthElement(view2);

      default:
        View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_operation, parent, false);
        return new HistoryElement(view3);
    }
  }

  @Override public int getItemViewType(int position) {
    if (!operations.isEmpty()) {
      // position indexes monthStarts, which counts header rows too, not operations.
      if (monthStarts.get(position)) return 2;
      else return 1;
    } else return super.getItemViewType(position);
  }

  private Date parseDate(String dateString) {
    try {
      return dateFormat.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // An unparsable date is treated as now, so its operation is grouped and titled with the
    // current month.
    return new Date(System.currentTimeMillis());
  }

  /**
   * Counts header rows before position and subtracts them. Example: flags [true, false, false,
   * true, false] and position 4 give two headers, so operation index 2. The walk is linear in
   * position on every call.
   */
  private Operation getOperation(int position) {
    int divider = 0;
    for (int i = 0; i < position; i++) {
      if (monthStarts.get(i)) {
        divider++;
      }
    }
    return operations.get(position - divider);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // There is no branch for other types, so a holder of type 0 is left unbound.
    switch (getItemViewType(position)) {
      case 1:
        bindHistoryElement((HistoryElement) holder, getOperation(position));
        break;

      case 2:
        bindMonthElement((MonthElement) holder, position);
        break;
    }
  }

  /**
   * Shows the month of the operation that follows the header row.
   */
  private void bindMonthElement(MonthElement element, final int position) {
    ThemeColors.applyTextColorFromParams(context, element.currentMonth, R.color.text_default_color);
    // setOperations always follows a header flag with an operation flag, so position + 1 is the
    // header's own operation; Date.getMonth is zero-based, so January reads index 0 of the month
    // array.
    String month = context.getResources().getStringArray(R.array.month)[parseDate(getOperation(position + 1).getDateOperation()).getMonth()];
    element.currentMonth.setText(month);
  }

  private void bindHistoryElement(HistoryElement element, final Operation operation) {
    ThemeColors.applyTextColorFromParams(context, element.amountEarn, R.color.activity_text_color);
    ThemeColors.applyTextColorFromParams(context, element.amountSpent, R.color.activity_text_color);
    ThemeColors.applyTextColorFromParams(context, element.mDateOperation, R.color.activity_text_color);
    ThemeColors.applyTextColorFromParams(context, element.mPlace, R.color.activity_text_color);
    ThemeColors.applyIconTintFromParams(context, element.extraPay, R.color.activity_text_color);

    element.mPlace.setText(operation.getPlace());
    element.mDateOperation.setText(operation.getDateOperation());
    // The icon hides only for the exact string "0.00"; any other spelling of zero, such as "0",
    // shows it.
    element.extraPay.setVisibility(operation.getExtraAmount().equals("0.00") ? View.GONE : View.VISIBLE);

    // Amounts are printed with float's toString, so "12.50" shows as "+12.5". A zero or missing
    // amount only empties the text and does not change visibility.
    float earn = operation.getAmountEarn() != null ? Float.parseFloat(operation.getAmountEarn()) : 0;
    float spend = operation.getAmountSpend() != null ? Float.parseFloat(operation.getAmountSpend()) : 0;
    if (earn != 0) {
      element.amountEarn.setText("+" + earn);
      element.amountEarn.setVisibility(View.VISIBLE);
    } else {
      element.amountEarn.setText("");
    }
    if (spend != 0) {
      element.amountSpent.setText("-" + spend);
      element.amountSpent.setVisibility(View.VISIBLE);
    } else {
      element.amountSpent.setText("");
    }

    // Strike-through is set or cleared on every bind because holders are reused; without
    // clearCancelled a recycled row would keep the line from an earlier cancelled operation.
    if (operation.getState().equals(Operation.Statuses.CANCEL.toString())) {
      showCancelled(element);
    } else {
      clearCancelled(element);
    }

    // Each bind replaces the click listener, so a reused row opens the operation it currently
    // shows.
    element.itemView.setOnClickListener(v -> onOperationClick(operation, v));
  }

  private void onOperationClick(Operation operation, View view) {
    OperationDetailsActivity.launch(context, operation.getInternalId());
  }

  private void showCancelled(HistoryElement element) {
    // OR keeps the views' other paint flags while adding strike-through; clearCancelled removes
    // only that flag with AND of its inverse.
    element.mPlace.setPaintFlags(element.mPlace.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    element.amountEarn.setPaintFlags(element.amountEarn.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    element.amountSpent.setPaintFlags(element.amountSpent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
  }

  private void clearCancelled(HistoryElement element) {
    element.mPlace.setPaintFlags(element.mPlace.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    element.amountEarn.setPaintFlags(element.amountEarn.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    element.amountSpent.setPaintFlags(element.amountSpent.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
  }

  @Override public int getItemCount() {
    // Headers count as rows: three operations dated January, February, February give 3 + 2 = 5
    // rows.
    return monthStarts.size();
  }

  /**
   * Rebuilds the row flags. The first operation always gets a header, and each later one gets a
   * header when its month differs from the previous operation's. Only the month number is
   * compared, so the same month in adjacent years shares one header. The given list is copied.
   */
  public void setOperations(List<Operation> operations) {
    this.operations.clear();
    monthStarts.clear();
    this.operations = new ArrayList<>(operations);
    // The first operation always gets its header and its row; the loop below then starts at the
    // second.
    if (this.operations.size() > 0) {
      monthStarts.add(true);
      monthStarts.add(false);
    }
    if (this.operations.size() > 1) {
      for (int i = 1; i < this.operations.size(); i++) {
        Date curDate = parseDate(this.operations.get(i).getDateOperation());
        Date prevDate = parseDate(this.operations.get(i - 1).getDateOperation());
        if (curDate.getMonth() != prevDate.getMonth()) monthStarts.add(true);
        // Every operation adds one false flag, placed after its header flag when the month
        // changed.
        monthStarts.add(false);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Month header holder; ButterKnife.bind fills currentMonth through the matching ViewBinding
   * class.
   */
  static class MonthElement extends RecyclerView.ViewHolder {
    @BindView(R.id.month)
    TextView currentMonth;

    public MonthElement(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Operation row holder; its five view fields are filled by ButterKnife.bind and read by
   * bindHistoryElement.
   */
  static class HistoryElement extends RecyclerView.ViewHolder {
    @BindView(R.id.place)
    TextView mPlace;
    @BindView(R.id.amountEarn)
    TextView amountEarn;
    @BindView(R.id.amountSpent)
    TextView amountSpent;
    @BindView(R.id.date_operation)
    TextView mDateOperation;
    @BindView(R.id.extraPay)
    ImageView extraPay;

    public HistoryElement(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
