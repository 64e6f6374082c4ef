/*
 * Stand-in for Firestore's client (com.google.firebase:firebase-firestore is not served here): one
 * in-memory document store per process, with the members the app calls. Documents are really
 * stored and changed; each snapshot listener gets the documents its query matches at once, then
 * every change to that set, on the main thread as the real client delivers them.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection path, such as "devices/{token}/outbox" -> document id -> fields. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        // No FirebaseApp is needed here; the real getInstance throws IllegalStateException when
        // the default app has not been initialized.
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Replaces a document's fields, or creates it. */
    synchronized void set(String path, String id, Map<String, Object> fields) {
        documents(path).put(id, new LinkedHashMap<>(fields));
        changed(path);
    }

    /** Changes some fields of a document; false when there is no such document. */
    synchronized boolean update(String path, String id, Map<String, Object> fields) {
        Map<String, Object> document = documents(path).get(id);
        if (document == null) {
            return false;
        }
        document.putAll(fields);
        changed(path);
        return true;
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> callback) {
        Listener listener = new Listener(query, callback);
        listeners.add(listener);
        listener.refresh(true);
        return listener;
    }

    private Map<String, Map<String, Object>> documents(String path) {
        return collections.computeIfAbsent(path, p -> new LinkedHashMap<>());
    }

    private void changed(String path) {
        for (Listener listener : listeners) {
            if (listener.query.path.equals(path)) {
                listener.refresh(false);
            }
        }
    }

    private class Listener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> callback;
        /** What the last snapshot held: document id -> a copy of its fields. */
        private Map<String, Map<String, Object>> seen = new LinkedHashMap<>();
        private volatile boolean removed;

        Listener(Query query, EventListener<QuerySnapshot> callback) {
            this.query = query;
            this.callback = callback;
        }

        /** Compares what the query matches now with the last snapshot and sends the difference. */
        void refresh(boolean first) {
            Map<String, Map<String, Object>> now = new LinkedHashMap<>();
            // Documents are taken in the order they were first inserted, while the real client
            // orders query results by document ID by default.
            for (Map.Entry<String, Map<String, Object>> document : documents(query.path).entrySet()) {
                if (query.matches(document.getValue())) {
                    now.put(document.getKey(), new LinkedHashMap<>(document.getValue()));
                }
            }
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> old : seen.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    changes.add(change(DocumentChange.Type.REMOVED, old.getKey(), old.getValue()));
                }
            }
            List<QueryDocumentSnapshot> matching = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> document : now.entrySet()) {
                matching.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
                Map<String, Object> before = seen.get(document.getKey());
                if (before == null) {
                    changes.add(change(DocumentChange.Type.ADDED, document.getKey(), document.getValue()));
                } else if (!before.equals(document.getValue())) {
                    changes.add(change(DocumentChange.Type.MODIFIED, document.getKey(), document.getValue()));
                }
            }
            seen = now;
            if (first || !changes.isEmpty()) {
                QuerySnapshot snapshot = new QuerySnapshot(matching, changes);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!removed) {
                        // The error passed is always null in this stub, whereas the real client
                        // can deliver a FirebaseFirestoreException, for example when a read is
                        // denied.
                        callback.onEvent(snapshot, null);
                    }
                });
            }
        }

        private DocumentChange change(DocumentChange.Type type, String id, Map<String, Object> fields) {
            return new DocumentChange(type, new QueryDocumentSnapshot(id, fields));
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                listeners.remove(this);
            }
        }
    }
}
