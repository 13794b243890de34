/*
 * Stand-in for Kochava's tracker (Kochava is not served): nothing is sent anywhere; events are
 * kept and logged so that they can be read back.
 */
package com.kochava.android.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final List<String> events = new ArrayList<>();

    public synchronized void event(String name, String value) {
        record(name + "=" + value);
    }

    public synchronized void eventStandard(EventParameters parameters) {
        record(parameters.toString());
    }

    private void record(String event) {
        events.add(event);
        Log.i("Kochava(stand-in)", event);
    }

    /** The events tracked so far, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
