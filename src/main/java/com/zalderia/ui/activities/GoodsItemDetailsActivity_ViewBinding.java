/*
 * Binds the activity's annotated view fields to views in the given layout and clears them again on
 * unbind. Each lookup uses the same id that the field's @BindView names, and unbind can run only
 * once.
 */
package com.zalderia.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;
import com.zalderia.ui.widgets.configed.GeneralButton;

public class GoodsItemDetailsActivity_ViewBinding implements Unbinder {
    private GoodsItemDetailsActivity activity;

    public GoodsItemDetailsActivity_ViewBinding(GoodsItemDetailsActivity activity, View source) {
        this.activity = activity;
        // Utils.findRequiredViewAsType throws when the view is missing or of another type; the
        // string names the field in that error.
        activity.goodsName = Utils.findRequiredViewAsType(source, R.id.goodsName, "field 'goodsName'", TextView.class);
        activity.goodsDescription = Utils.findRequiredViewAsType(source, R.id.goodsDescription, "field 'goodsDescription'", TextView.class);
        activity.goodsPrice = Utils.findRequiredViewAsType(source, R.id.goodsPrice, "field 'goodsPrice'", TextView.class);
        activity.cartConfig = Utils.findRequiredViewAsType(source, R.id.cartConfig, "field 'cartConfig'", GeneralButton.class);
        activity.cartCount = Utils.findRequiredViewAsType(source, R.id.countCartItem, "field 'cartCount'", TextView.class);
        activity.cart = Utils.findRequiredView(source, R.id.cart, "field 'cart'");
        activity.goodsImage = Utils.findRequiredViewAsType(source, R.id.goodsImage, "field 'goodsImage'", ImageView.class);
    }

    @Override public void unbind() {
        GoodsItemDetailsActivity activity = this.activity;
        // A second unbind finds activity already null and throws, because the binding is released
        // after the first.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        // Nulling the fields drops the activity's references to the views.
        activity.goodsName = null;
        activity.goodsDescription = null;
        activity.goodsPrice = null;
        activity.cartConfig = null;
        activity.cartCount = null;
        activity.cart = null;
        activity.goodsImage = null;
    }
}
