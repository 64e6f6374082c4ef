/*
 * Stand-in for Firestore's QuerySnapshot (see FirebaseFirestore): the documents a query matches
 * and how they changed since the listener's previous snapshot.
 */
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    /**
     * Returns the constructor's list as given, while Firestore works out the changes from the
     * listener's previous snapshot.
     */
    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
