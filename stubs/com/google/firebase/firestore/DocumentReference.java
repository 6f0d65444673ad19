/*
 * Stand-in for the Firestore client, which no registry here serves: it keeps each collection's
 * documents in memory, as field maps, in this process. Only the members the app calls are here.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public Task<Void> set(Map<String, Object> data) {
        documents.put(id, new HashMap<>(data));
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> fields = documents.get(id);
        if (fields == null) return Tasks.forException(new IllegalStateException("No document to update: " + id));
        if (value instanceof FieldValue) {
            Object stored = fields.get(field);
            value = (stored instanceof Number ? ((Number) stored).longValue() : 0) + ((FieldValue) value).increment;
        }
        fields.put(field, value);
        return Tasks.forResult(null);
    }
}
