/*
 * Stand-in for Firestore's ListenerRegistration (see FirebaseFirestore): remove() stops the events.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
