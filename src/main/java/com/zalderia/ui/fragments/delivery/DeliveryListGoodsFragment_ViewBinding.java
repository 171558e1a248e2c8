/*
 * Acts as the ButterKnife binder for DeliveryListGoodsFragment, assigning its list, swipe layout,
 * badge label and cart view from the inflated layout when the fragment calls ButterKnife.bind, and
 * nulling all four in unbind. Each lookup fails at once when a view is missing or of the wrong
 * type.
 */
package com.zalderia.ui.fragments.delivery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class DeliveryListGoodsFragment_ViewBinding implements Unbinder {
  private DeliveryListGoodsFragment target;

  public DeliveryListGoodsFragment_ViewBinding(DeliveryListGoodsFragment target, View source) {
    this.target = target;

    target.recyclerItems = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerItems'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.cartCount = Utils.findRequiredViewAsType(source, R.id.countCartItem, "field 'cartCount'", TextView.class);
    // cart is bound as a plain View because the fragment only sets a click listener on it.
    target.cart = Utils.findRequiredView(source, R.id.cart, "field 'cart'");
  }

  @Override public void unbind() {
    DeliveryListGoodsFragment target = this.target;
    // The bindings can be cleared once; a repeat call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerItems = null;
    target.mSwipeRefreshLayout = null;
    target.cartCount = null;
    target.cart = null;
  }
}
