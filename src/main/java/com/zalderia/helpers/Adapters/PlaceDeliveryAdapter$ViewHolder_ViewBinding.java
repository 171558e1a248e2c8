/*
 * Connects the five view fields of a PlaceDeliveryAdapter.ViewHolder to views in the delivery
 * place layout, looked up by id, and clears them on unbind. The cart view is looked up without a
 * type check because it is used only as a View. A missing id fails in the constructor, and unbind
 * may run once because target is nulled before the fields.
 */
package com.zalderia.helpers.Adapters;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class PlaceDeliveryAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private PlaceDeliveryAdapter.ViewHolder target;

  public PlaceDeliveryAdapter$ViewHolder_ViewBinding(PlaceDeliveryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'addressText'", TextView.class);
    target.phones = Utils.findRequiredViewAsType(source, R.id.phones, "field 'phones'", ViewGroup.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.countCartItem, "field 'count'", TextView.class);
    target.cartView = Utils.findRequiredView(source, R.id.cartImage, "field 'cartView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceDeliveryAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.addressText = null;
    target.phones = null;
    target.count = null;
    target.cartView = null;
  }
}
