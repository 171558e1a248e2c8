/*
 * Finds every view BookingOrderFragment uses by id in its inflated layout and assigns them to its
 * fields. unbind clears all of them along with the stored target.
 */
package com.zalderia.ui.fragments.booking;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;
import com.zalderia.ui.widgets.configed.GeneralButton;

public class BookingOrderFragment_ViewBinding implements Unbinder {
  private BookingOrderFragment target;

  public BookingOrderFragment_ViewBinding(BookingOrderFragment target, View source) {
    this.target = target;

    // orderList and call are the two panels that onViewCreated switches between depending on the
    // booking flag.
    target.orderList = Utils.findRequiredViewAsType(source, R.id.booking_order, "field 'orderList'", ScrollView.class);
    target.pointName = Utils.findRequiredViewAsType(source, R.id.pointName, "field 'pointName'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phoneNumber, "field 'textPhone'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phoneNumber, "field 'phoneNumber'", EditText.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.textCalendar = Utils.findRequiredViewAsType(source, R.id.text_calendar, "field 'textCalendar'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    target.chooseTime = Utils.findRequiredViewAsType(source, R.id.chooseTime, "field 'chooseTime'", TextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", EditText.class);
    target.textComment = Utils.findRequiredViewAsType(source, R.id.text_comment, "field 'textComment'", TextView.class);
    target.orderMe = Utils.findRequiredViewAsType(source, R.id.orderMe, "field 'orderMe'", GeneralButton.class);
    target.callText = Utils.findRequiredViewAsType(source, R.id.callText, "field 'callText'", TextView.class);
    // call is only shown or hidden, so it is looked up as a plain View with no type check.
    target.call = Utils.findRequiredView(source, R.id.call, "field 'call'");
    target.callMe = Utils.findRequiredViewAsType(source, R.id.callMe, "field 'callMe'", GeneralButton.class);
  }

  @Override
  public void unbind() {
    BookingOrderFragment target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field means the fragment keeps no references to the old view hierarchy after
    // unbind.
    target.orderList = null;
    target.pointName = null;
    target.textPhone = null;
    target.phoneNumber = null;
    target.textName = null;
    target.name = null;
    target.textCalendar = null;
    target.textTime = null;
    target.chooseTime = null;
    target.comment = null;
    target.textComment = null;
    target.orderMe = null;
    target.callText = null;
    target.call = null;
    target.callMe = null;
  }
}
