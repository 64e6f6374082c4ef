/*
 * Stand-in for Firestore's QueryDocumentSnapshot (see FirebaseFirestore): one document's id and a
 * copy of its fields as they were when the snapshot was taken.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final String id;
    private final Map<String, Object> fields;

    QueryDocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        // A dotted name such as "a.b" is one literal key here; the real snapshot reads nested
        // fields.
        return fields.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }
}
