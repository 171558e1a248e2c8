/*
 * Connects the five view fields of a PlaceAdapter.ViewHolder to views in the place item layout,
 * looked up by id, and nulls them on unbind. The phones field is bound as a ViewGroup so that
 * phone rows can be added to it. A missing id fails the lookup in the constructor, and a second
 * unbind throws because target is cleared first.
 */
package com.zalderia.helpers.Adapters;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class PlaceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as already cleared.
   */
  private PlaceAdapter.ViewHolder target;

  public PlaceAdapter$ViewHolder_ViewBinding(PlaceAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mDistance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'mDistance'", TextView.class);
    target.mBonus = Utils.findRequiredViewAsType(source, R.id.bonus, "field 'mBonus'", TextView.class);
    target.mAddressText = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'mAddressText'", TextView.class);
    target.mPhones = Utils.findRequiredViewAsType(source, R.id.phones, "field 'mPhones'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceAdapter.ViewHolder target = this.target;
    // A repeated unbind reaches this with target already null and fails rather than clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mDistance = null;
    target.mBonus = null;
    target.mAddressText = null;
    target.mPhones = null;
  }
}
