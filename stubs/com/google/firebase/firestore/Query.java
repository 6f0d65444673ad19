/*
 * Stand-in for the Firestore client, which no registry here serves: it keeps each collection's
 * documents in memory, as field maps, in this process. Only the members the app calls are here.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Map<String, Map<String, Object>> documents;
    private final Map<String, Object> equalTo;

    Query(Map<String, Map<String, Object>> documents, Map<String, Object> equalTo) {
        this.documents = documents;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new HashMap<>(equalTo);
        filters.put(field, value);
        return new Query(documents, filters);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
            if (document.getValue().entrySet().containsAll(equalTo.entrySet())) {
                found.add(new DocumentSnapshot(document.getKey(), new HashMap<>(document.getValue())));
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
