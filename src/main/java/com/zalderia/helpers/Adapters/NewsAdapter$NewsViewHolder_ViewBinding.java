/*
 * Connects the six view fields of a NewsAdapter.NewsViewHolder to views in the news item layout,
 * looked up by id, and nulls them again on unbind. The constructor does all the lookups at once,
 * and each lookup fails if its id is missing from source. unbind may run only once: it clears
 * target first, so a second call finds null and throws.
 */
package com.zalderia.helpers.Adapters;

import android.support.annotation.CallSuper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class NewsAdapter$NewsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the view holder until unbind; null afterwards is how a repeated unbind is detected.
   */
  private NewsAdapter.NewsViewHolder target;

  public NewsAdapter$NewsViewHolder_ViewBinding(NewsAdapter.NewsViewHolder target, View source) {
    this.target = target;

    target.mCardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'mCardView'", CardView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mPlaceRecycler = Utils.findRequiredViewAsType(source, R.id.placeRecycler, "field 'mPlaceRecycler'", RecyclerView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.shareNews, "field 'share'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsAdapter.NewsViewHolder target = this.target;
    // This check is reached a second time only after target was cleared, which is why that case
    // throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardView = null;
    target.mTitle = null;
    target.mImage = null;
    target.mDescription = null;
    target.mPlaceRecycler = null;
    target.share = null;
  }
}
