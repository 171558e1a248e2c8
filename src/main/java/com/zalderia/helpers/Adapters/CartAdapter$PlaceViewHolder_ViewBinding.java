/*
 * Connects a CartAdapter.PlaceViewHolder to its six row views, found by id in the source view.
 * unbind nulls each of them along with the stored target.
 */
package com.zalderia.helpers.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class CartAdapter$PlaceViewHolder_ViewBinding implements Unbinder {
  private CartAdapter.PlaceViewHolder target;

  public CartAdapter$PlaceViewHolder_ViewBinding(CartAdapter.PlaceViewHolder target, View source) {
    this.target = target;

    // Field names differ from ids: name comes from itemName, image from itemImage, price from
    // itemPrice and count from countGoods.
    target.name = Utils.findRequiredViewAsType(source, R.id.itemName, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.itemImage, "field 'image'", ImageView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.itemPrice, "field 'price'", TextView.class);
    target.removeGoods = Utils.findRequiredViewAsType(source, R.id.removeGoods, "field 'removeGoods'", ImageView.class);
    target.addGoods = Utils.findRequiredViewAsType(source, R.id.addGoods, "field 'addGoods'", ImageView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.countGoods, "field 'count'", TextView.class);
  }

  @Override
  public void unbind() {
    CartAdapter.PlaceViewHolder target = this.target;
    // target is nulled before the fields, so calling unbind twice throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.image = null;
    target.price = null;
    target.removeGoods = null;
    target.addGoods = null;
    target.count = null;
  }
}
