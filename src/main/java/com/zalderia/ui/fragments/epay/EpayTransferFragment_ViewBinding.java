/*
 * Binds EpayTransferFragment's address text and OK button, and routes OK clicks to onSendClick
 * through ButterKnife's debouncing listener, which ignores repeated taps that come in quick
 * succession.
 */
package com.zalderia.ui.fragments.epay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class EpayTransferFragment_ViewBinding implements Unbinder {
  private EpayTransferFragment target;

  private View okButton;

  public EpayTransferFragment_ViewBinding(final EpayTransferFragment target, View source) {
    this.target = target;

    View view;
    target.ok = Utils.findRequiredView(source, R.id.okButton, "field 'ok' and method 'onSendClick'");
    view = target.ok;
    // Kept in its own field so unbind can remove the click listener after target.ok has been
    // nulled.
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.address = Utils.findRequiredViewAsType(source, R.id.textAddress, "field 'address'", TextView.class);
  }

  @Override
  public void unbind() {
    EpayTransferFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws because target is already null.
    this.target = null;

    target.ok = null;
    target.address = null;

    okButton.setOnClickListener(null);
    okButton = null;
  }
}
