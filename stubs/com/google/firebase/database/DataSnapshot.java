// Stand-in for Firebase Realtime Database's DataSnapshot: the raw value of a location at one moment
// (HashMap, ArrayList, String, Long, Double, Boolean or null).
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
