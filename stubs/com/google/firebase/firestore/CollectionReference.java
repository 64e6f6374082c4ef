/*
 * Stand-in for Firestore's CollectionReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new LinkedHashMap<>());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path, id);
    }
}
