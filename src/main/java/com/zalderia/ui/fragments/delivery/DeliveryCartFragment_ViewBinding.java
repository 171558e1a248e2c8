/*
 * Acts as the ButterKnife binder for DeliveryCartFragment, assigning its list, total label, order
 * button and swipe layout from the inflated layout, and nulling them again in unbind. The
 * constructor runs when the fragment calls ButterKnife.bind, and unbind may run only once.
 */
package com.zalderia.ui.fragments.delivery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class DeliveryCartFragment_ViewBinding implements Unbinder {
  private DeliveryCartFragment target;

  public DeliveryCartFragment_ViewBinding(DeliveryCartFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted field name goes into that error.
    target.recyclerItems = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerItems'", RecyclerView.class);
    target.summText = Utils.findRequiredViewAsType(source, R.id.summGoods, "field 'summText'", TextView.class);
    target.takeOrder = Utils.findRequiredViewAsType(source, R.id.offers, "field 'takeOrder'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override public void unbind() {
    DeliveryCartFragment target = this.target;
    // A second unbind finds target already cleared and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerItems = null;
    target.summText = null;
    target.takeOrder = null;
    target.mSwipeRefreshLayout = null;
  }
}
