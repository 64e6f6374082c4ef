/*
 * Stand-in for Firestore's Query (see FirebaseFirestore): equality filters over one collection.
 */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> equalities;

    Query(FirebaseFirestore firestore, String path, Map<String, Object> equalities) {
        this.firestore = firestore;
        this.path = path;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(equalities);
        more.put(field, value);
        return new Query(firestore, path, more);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    boolean matches(Map<String, Object> fields) {
        for (Map.Entry<String, Object> equality : equalities.entrySet()) {
            // Values are compared with Objects.equals, so an Integer 1 never matches a Long 1
            // here; the real Firestore compares numbers by value.
            if (!fields.containsKey(equality.getKey())
                    || !Objects.equals(fields.get(equality.getKey()), equality.getValue())) {
                return false;
            }
        }
        return true;
    }
}
