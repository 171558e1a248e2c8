/*
 * Connects a BookingAdapter.ViewHolder to its row views by finding the name and address_text
 * TextViews in the source view. unbind nulls those fields and the stored target, and throws if the
 * target was already cleared.
 */
package com.zalderia.helpers.Adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class BookingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookingAdapter.ViewHolder target;

  public BookingAdapter$ViewHolder_ViewBinding(BookingAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // The field addressText is filled from the id address_text.
    target.addressText = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'addressText'", TextView.class);
  }

  @Override
  public void unbind() {
    BookingAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.addressText = null;
  }
}
