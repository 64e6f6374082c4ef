package com.daltebex.smsrelay;

import android.os.Build;
import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Firestore device document keyed by token current when FCM issues a new token while the
 * app is not on screen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "New FCM token received: " + token);
        // When the token is refreshed, we need to update it in our database.
        registerDevice(token);
    }

    private void registerDevice(String token) {
        // onNewToken should always pass a token, but an empty one would become an invalid document
        // id, so it is rejected.
        if (token == null || token.isEmpty()) {
            Log.e(TAG, "ERROR: Cannot register device, FCM token is not available.");
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> deviceData = new HashMap<>();
        deviceData.put("lastSeen", Timestamp.now());
        deviceData.put("deviceName", Build.MODEL);

        // This writes a new document under the new token; the document under the previous token is
        // not removed here. set() replaces its fields with lastSeen and deviceName.
        db.collection("devices").document(token)
                .set(deviceData)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "Device token updated in Firestore."))
                .addOnFailureListener(e -> Log.e(TAG, "ERROR: Failed to update device token: " + e.getMessage()));
    }
}
