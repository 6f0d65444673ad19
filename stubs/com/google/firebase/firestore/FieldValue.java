/*
 * Stand-in for the Firestore client, which no registry here serves: a value that update adds to
 * the number stored in the field. Only the members the app calls are here.
 */
package com.google.firebase.firestore;

public class FieldValue {
    final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
