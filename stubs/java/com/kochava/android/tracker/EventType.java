/*
 * Stand-in for Kochava's standard event types (Kochava is not served).
 */
package com.kochava.android.tracker;

public enum EventType {
    Purchase
}
