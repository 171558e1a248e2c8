/*
 * Connects the title, point icon and background views of a PlacesNewsAdapter.PlaceViewHolder,
 * looked up by id, and clears them on unbind. The background is bound as a plain View; its
 * drawable is used later by the holder. A missing id fails when the constructor runs, and a second
 * unbind throws because target is cleared first.
 */
package com.zalderia.helpers.Adapters;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class PlacesNewsAdapter$PlaceViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  private PlacesNewsAdapter.PlaceViewHolder target;

  public PlacesNewsAdapter$PlaceViewHolder_ViewBinding(PlacesNewsAdapter.PlaceViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.point = Utils.findRequiredViewAsType(source, R.id.imagePoint, "field 'point'", ImageView.class);
    target.back = Utils.findRequiredView(source, R.id.placeBackground, "field 'back'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlacesNewsAdapter.PlaceViewHolder target = this.target;
    // Reached with null only on a repeated unbind, which is reported rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.point = null;
    target.back = null;
  }
}
