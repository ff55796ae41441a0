package com.dravavio.storyapi.order;

/**
 * Payment state of an order: 0 unpaid, 1 paid, 2 pending.
 */
public class OrderConfirm {

    private int mark;

    public int getMark() {
        return mark;
    }
}
