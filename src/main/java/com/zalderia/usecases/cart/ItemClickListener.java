package com.zalderia.usecases.cart;

public interface ItemClickListener {
    /**
     * Reports a click on an entry together with a category id.
     */
    void onItemClick(boolean isCategory, String categoryID);
}
