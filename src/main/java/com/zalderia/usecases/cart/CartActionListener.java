/*
 * Listener for adding or removing one goods item in the cart.
 */
package com.zalderia.usecases.cart;

import com.zalderia.staff.models.GoodsItem;

public interface CartActionListener {
    void onAddToCart(GoodsItem goodsItem);
    void onRemoveFromCart(GoodsItem goodsItem);
}
