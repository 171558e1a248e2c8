/*
 * Carries one push data message from FCMBroadcastService to bus subscribers; any field may be null
 * when its key was absent, and balance and amount remain the received strings.
 */
package com.zalderia.events;

public class BalanceEvent {

    private String balance;
    private String amount;
    private String message;
    private Integer pushId;

    public BalanceEvent(String balance, String amount, String message, Integer pushId) {
        this.balance = balance;
        this.amount = amount;
        this.message = message;
        this.pushId = pushId;
    }

    public String getBalance() {
        return balance;
    }

    public String getMessage() {
        return message;
    }

    public Integer getPushId() {
        return pushId;
    }

    public String getAmount() {
        return amount;
    }
}
