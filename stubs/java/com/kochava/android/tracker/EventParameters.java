/*
 * Stand-in for Kochava's standard event parameters (Kochava is not served): the values set are
 * kept and shown by toString.
 */
package com.kochava.android.tracker;

public class EventParameters {

    public final EventType type;
    public String name;
    public float price;
    public float quantity;
    public String orderId;

    public EventParameters(EventType type) {
        this.type = type;
    }

    public void name(String name) {
        this.name = name;
    }

    public void price(float price) {
        this.price = price;
    }

    public void quantity(float quantity) {
        this.quantity = quantity;
    }

    public void orderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return type + " name=" + name + " price=" + price + " quantity=" + quantity + " orderId=" + orderId;
    }
}
