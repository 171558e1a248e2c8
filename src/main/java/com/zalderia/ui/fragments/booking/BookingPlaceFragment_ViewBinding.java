/*
 * Finds the list and swipe-refresh views by id in the inflated layout and assigns them to
 * BookingPlaceFragment's fields. unbind clears both fields and the stored target.
 */
package com.zalderia.ui.fragments.booking;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class BookingPlaceFragment_ViewBinding implements Unbinder {
  private BookingPlaceFragment target;

  public BookingPlaceFragment_ViewBinding(BookingPlaceFragment target, View source) {
    this.target = target;

    target.recyclerItems = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerItems'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    BookingPlaceFragment target = this.target;
    // The first unbind sets target to null, so a second call throws IllegalStateException here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerItems = null;
    target.mSwipeRefreshLayout = null;
  }
}
