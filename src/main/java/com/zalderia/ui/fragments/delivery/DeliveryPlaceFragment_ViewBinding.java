/*
 * Binds the places fragment's list and refresh layout by id and clears both on unbind. A missing
 * view or a wrong class fails with the field name, and a second unbind throws
 * IllegalStateException.
 */
package com.zalderia.ui.fragments.delivery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class DeliveryPlaceFragment_ViewBinding implements Unbinder {
  private DeliveryPlaceFragment target;

  public DeliveryPlaceFragment_ViewBinding(DeliveryPlaceFragment target, View source) {
    this.target = target;

    target.recyclerItems = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerItems'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    DeliveryPlaceFragment target = this.target;
    // Clearing the target first is what makes a repeated unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerItems = null;
    target.mSwipeRefreshLayout = null;
  }
}
