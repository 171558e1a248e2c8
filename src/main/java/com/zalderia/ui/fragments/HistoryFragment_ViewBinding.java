/*
 * Connects HistoryFragment's list, empty text, progress bar, filter button and refresh layout
 * fields to views of its inflated layout, looked up by id. A view that is missing or of another
 * type makes findRequiredViewAsType throw with the field named in its message. unbind nulls those
 * fields once, and a second call throws.
 */
package com.zalderia.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and the first unbind.
   */
  private HistoryFragment target;

  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mEmpty'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.filter = Utils.findRequiredViewAsType(source, R.id.filter, "field 'filter'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mEmpty = null;
    target.mProgress = null;
    target.filter = null;
    target.mSwipeRefreshLayout = null;
  }
}
