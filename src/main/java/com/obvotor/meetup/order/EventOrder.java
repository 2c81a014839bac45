package com.obvotor.meetup.order;

import com.obvotor.meetup.model.Order;

import java.util.List;

/**
 * The reply of v1/ticket/getOrder: the user's orders for one event.
 */
public class EventOrder {

    private int count;
    private List<Order> orders;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
