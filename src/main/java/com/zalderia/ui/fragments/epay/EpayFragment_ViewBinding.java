/*
 * Assigns EpayFragment's three view fields from views found by id in the inflated layout, and
 * clears them again on unbind; a missing id makes the constructor fail with the given field
 * description.
 */
package com.zalderia.ui.fragments.epay;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class EpayFragment_ViewBinding implements Unbinder {
  private EpayFragment target;

  public EpayFragment_ViewBinding(EpayFragment target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'frameLayout'", FrameLayout.class);
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    EpayFragment target = this.target;
    // unbind may run only once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.mProgress = null;
    target.textEmpty = null;
  }
}
