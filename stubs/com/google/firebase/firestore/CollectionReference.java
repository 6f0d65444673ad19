/*
 * Stand-in for the Firestore client, which no registry here serves: it keeps each collection's
 * documents in memory, as field maps, in this process. Only the members the app calls are here.
 */
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(Map<String, Map<String, Object>> documents) {
        super(documents, Collections.<String, Object>emptyMap());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(documents, documentPath);
    }
}
