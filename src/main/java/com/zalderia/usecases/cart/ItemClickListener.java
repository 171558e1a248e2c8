package com.zalderia.usecases.cart;

public interface ItemClickListener {
    /**
     * Reports a click on an entry together with its category or goods id.
     */
    void onItemClick(boolean isCategory, String id);
}
