/*
 * Finds the three views BookingFragment uses by id in its inflated layout and assigns them to its
 * fields. unbind clears those fields along with the stored target.
 */
package com.zalderia.ui.fragments.booking;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class BookingFragment_ViewBinding implements Unbinder {
  private BookingFragment target;

  public BookingFragment_ViewBinding(BookingFragment target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'frameLayout'", FrameLayout.class);
    // mProgress is only used for visibility changes, so it is looked up as a plain View with no
    // type check.
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    BookingFragment target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.mProgress = null;
    target.textEmpty = null;
  }
}
