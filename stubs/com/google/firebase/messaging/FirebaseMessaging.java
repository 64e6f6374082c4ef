/*
 * Stand-in for FCM's FirebaseMessaging (a token needs Google's servers and Play services, which
 * this host lacks): the token is minted once, at random, and every caller in the process gets it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        // Gives an already completed task, while FCM's task completes only after a round trip to
        // its servers.
        return Tasks.forResult(token);
    }
}
