/*
 * Connects the order fragment's view fields to the views of its inflated layout by id, and clears
 * them again. Lookups without a type return plain views, while the typed ones also check the view
 * class. A missing id or a wrong class fails, and the error names the field in quotes.
 */
package com.zalderia.ui.fragments.delivery;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class DeliveryOfferFragment_ViewBinding implements Unbinder {
  private DeliveryOfferFragment target;

  /**
   * Every field listed here must exist in the layout, because each lookup is a required one.
   */
  public DeliveryOfferFragment_ViewBinding(DeliveryOfferFragment target, View source) {
    this.target = target;

    target.courierDelivery = Utils.findRequiredView(source, R.id.courier, "field 'courierDelivery'");
    target.ownExpDelivery = Utils.findRequiredView(source, R.id.ownExp, "field 'ownExpDelivery'");
    target.courImage = Utils.findRequiredViewAsType(source, R.id.courImage, "field 'courImage'", ImageView.class);
    target.ownExpImage = Utils.findRequiredViewAsType(source, R.id.ownExpImage, "field 'ownExpImage'", ImageView.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'editPhone'", EditText.class);
    target.editName = Utils.findRequiredViewAsType(source, R.id.editName, "field 'editName'", EditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.editEmail, "field 'editEmail'", EditText.class);
    target.deliveryDate = Utils.findRequiredViewAsType(source, R.id.deliveryDate, "field 'deliveryDate'", EditText.class);
    target.deliveryTime = Utils.findRequiredViewAsType(source, R.id.deliveryTime, "field 'deliveryTime'", EditText.class);
    target.deliveryTypeCourier = Utils.findRequiredView(source, R.id.deliveryTypeCourier, "field 'deliveryTypeCourier'");
    target.order = Utils.findRequiredView(source, R.id.order, "field 'order'");
  }

  @Override
  public void unbind() {
    DeliveryOfferFragment target = this.target;
    // The target is cleared before the fields, so a second unbind throws IllegalStateException
    // instead of touching a fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound view reference is dropped, so the fragment no longer holds the old views.
    target.courierDelivery = null;
    target.ownExpDelivery = null;
    target.courImage = null;
    target.ownExpImage = null;
    target.editPhone = null;
    target.editName = null;
    target.editEmail = null;
    target.deliveryDate = null;
    target.deliveryTime = null;
    target.deliveryTypeCourier = null;
    target.order = null;
  }
}
