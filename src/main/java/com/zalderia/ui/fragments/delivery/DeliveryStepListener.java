/*
 * Callbacks that let the delivery fragments ask their host to show progress or content, or to open
 * a category or goods item by id.
 */
package com.zalderia.ui.fragments.delivery;

public interface DeliveryStepListener {
    void showProgress();

    void showContent();

    void openCategory(String categoryId);

    void openGoodsItem(String goodsId);
}
