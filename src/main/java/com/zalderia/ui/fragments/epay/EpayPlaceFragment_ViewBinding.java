/*
 * Finds EpayPlaceFragment's list and swipe-refresh views by id and assigns them to its fields,
 * nulling them on unbind; an absent id stops the constructor with the field description.
 */
package com.zalderia.ui.fragments.epay;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class EpayPlaceFragment_ViewBinding implements Unbinder {
  private EpayPlaceFragment target;

  public EpayPlaceFragment_ViewBinding(EpayPlaceFragment target, View source) {
    this.target = target;

    target.recyclerItems = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerItems'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    EpayPlaceFragment target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerItems = null;
    target.mSwipeRefreshLayout = null;
  }
}
