/*
 * Acts as the ButterKnife binder for DeliveryFragment: the constructor fills its content frame,
 * progress view and empty-text label from the inflated layout, and unbind nulls them, throwing if
 * called twice.
 */
package com.zalderia.ui.fragments.delivery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class DeliveryFragment_ViewBinding implements Unbinder {
  private DeliveryFragment target;

  public DeliveryFragment_ViewBinding(DeliveryFragment target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'frameLayout'", FrameLayout.class);
    // The progress view is bound as a plain View, so only its presence is checked, not its class.
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
  }

  @Override public void unbind() {
    DeliveryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.mProgress = null;
    target.textEmpty = null;
  }
}
