/*
 * Connects CashbackFragment's view fields to the views of its inflated layout and later releases
 * them. The constructor looks up each view by id in source and assigns it to the fragment.
 * ButterKnife's findRequiredViewAsType throws an exception naming the field when the id is absent
 * or the view has another type. unbind clears the same fields and forgets the fragment.
 */
package com.zalderia.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class CashbackFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and this is how a repeated unbind is detected.
   */
  private CashbackFragment target;

  public CashbackFragment_ViewBinding(CashbackFragment target, View source) {
    this.target = target;

    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", ImageView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'searchText'", EditText.class);
    target.listItems = Utils.findRequiredViewAsType(source, R.id.list, "field 'listItems'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CashbackFragment target = this.target;
    // Unbinding twice is rejected instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the fragment is no longer held by
    // this object.
    this.target = null;

    target.search = null;
    target.searchText = null;
    target.listItems = null;
    target.emptyView = null;
    target.progressBar = null;
    target.mSwipeRefreshLayout = null;
  }
}
