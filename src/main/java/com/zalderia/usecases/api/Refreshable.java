/*
 * Callback that BankCardManager runs after a card change or deletion succeeds.
 */
package com.zalderia.usecases.api;

public interface Refreshable {
    void refresh();
}
