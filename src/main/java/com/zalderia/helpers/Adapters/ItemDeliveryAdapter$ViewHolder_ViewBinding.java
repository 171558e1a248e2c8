/*
 * Connects an ItemDeliveryAdapter.ViewHolder to its row views, found by id in the source view,
 * including the addToCart GeneralButton. unbind nulls every bound field and the stored target.
 */
package com.zalderia.helpers.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;
import com.zalderia.ui.widgets.configed.GeneralButton;

public class ItemDeliveryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemDeliveryAdapter.ViewHolder target;

  public ItemDeliveryAdapter$ViewHolder_ViewBinding(ItemDeliveryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Uses the same ids as the cart row for name, image and price, so the inflated
    // item_category_goods layout must contain itemName, itemImage, itemPrice and addToCart.
    target.name = Utils.findRequiredViewAsType(source, R.id.itemName, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.itemImage, "field 'image'", ImageView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.itemPrice, "field 'price'", TextView.class);
    target.addToCart = Utils.findRequiredViewAsType(source, R.id.addToCart, "field 'addToCart'", GeneralButton.class);
  }

  @Override
  public void unbind() {
    ItemDeliveryAdapter.ViewHolder target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.image = null;
    target.price = null;
    target.addToCart = null;
  }
}
