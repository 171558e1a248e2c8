/*
 * Binds the result fragment's text and OK button by id and clears both on unbind. A missing view
 * fails with the field name, and a repeated unbind throws IllegalStateException.
 */
package com.zalderia.ui.fragments.delivery;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class DeliveryResultFragment_ViewBinding implements Unbinder {
  private DeliveryResultFragment target;

  public DeliveryResultFragment_ViewBinding(DeliveryResultFragment target, View source) {
    this.target = target;

    target.result = Utils.findRequiredViewAsType(source, R.id.textResult, "field 'result'", TextView.class);
    target.ok = Utils.findRequiredView(source, R.id.okButton, "field 'ok'");
  }

  @Override
  public void unbind() {
    DeliveryResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.result = null;
    target.ok = null;
  }
}
