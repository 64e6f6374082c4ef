package com.daltebex.smsrelay;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SmsSenderService extends Service {

    // --- Constants ---
    public static final String ACTION_LOG_UPDATE = "com.daltebex.smsrelay.LOG_UPDATE";
    public static final String ACTION_STATUS_UPDATE = "com.daltebex.smsrelay.STATUS_UPDATE";
    public static final String ACTION_STOP_SERVICE = "com.daltebex.smsrelay.STOP_SERVICE";
    public static final String EXTRA_LOG_MESSAGE = "log_message";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";
    private static final String CHANNEL_ID = "SmsSenderServiceChannel";
    private static final String ACTION_SMS_SENT = "com.daltebex.smsrelay.SMS_SENT";

    // --- Member Variables ---
    private String fcmToken;
    private FirebaseFirestore db;
    private ListenerRegistration listenerRegistration;
    private boolean isStopping = false;
    // Outbox documents whose SMS the radio has not yet reported sent, with the parts still to come
    private final Map<String, Integer> unsentParts = new HashMap<>();

    // Marks a document sent once the radio has sent every part of its SMS, or records the failure
    private final BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String docId = intent.getData().getSchemeSpecificPart();
            Integer parts = unsentParts.remove(docId);
            if (parts == null) {
                return; // An earlier part has failed
            }
            String outboxPath = "devices/" + fcmToken + "/outbox";
            if (getResultCode() != Activity.RESULT_OK) {
                String error = "SMS send failed: result code " + getResultCode();
                log("ERROR: " + error);
                broadcastStatus("Error: SMS send failed");
                db.collection(outboxPath).document(docId).update("error", error);
            } else if (parts > 1) {
                unsentParts.put(docId, parts - 1);
            } else {
                // Update the document status to "sent"
                db.collection(outboxPath).document(docId)
                        .update("sent", true, "sent_at", Timestamp.now());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        db = FirebaseFirestore.getInstance();
        createNotificationChannel();
        IntentFilter smsSentFilter = new IntentFilter(ACTION_SMS_SENT);
        smsSentFilter.addDataScheme("outbox");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsSentReceiver, smsSentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smsSentReceiver, smsSentFilter);
        }
        log("Service created.");
        broadcastStatus("Service Initializing...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent
        if (intent != null && ACTION_STOP_SERVICE.equals(intent.getAction())) {
            log("Stopping service intentionally...");
            isStopping = true;
            stopSelf();
            return START_NOT_STICKY;
        }

        log("Service starting.");
        isStopping = false;
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_waiting_for_token))
                .setSmallIcon(R.mipmap.ic_launcher) // Set the icon
                .build();
        startForeground(1, notification);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                log("ERROR: Fetching FCM registration token failed: " + (task.getException() != null ? task.getException().getMessage() : "Unknown error"));
                broadcastStatus("Error: Token fetch failed");
                return;
            }

            fcmToken = task.getResult();
            log("FCM Token received for service.");
            
            registerDeviceAndStartListening();
        });

        // If the service is killed by the system, let the system recreate it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        unregisterReceiver(smsSentReceiver);
        log("Service destroyed.");
        broadcastStatus("Service Stopped");

        // If the service was not stopped intentionally, schedule a restart.
        if (!isStopping) {
            scheduleRestart();
        }
    }

    /**
     * This is called when the user swipes the app from the recent apps list.
     * We schedule a restart of the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        log("Task removed. Scheduling restart...");
        scheduleRestart();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    private void registerDeviceAndStartListening() {
        if (fcmToken == null || fcmToken.isEmpty()) {
            log("ERROR: Cannot register device, FCM token is not available.");
            broadcastStatus("Error: FCM Token not available");
            return;
        }

        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("lastSeen", Timestamp.now());
        deviceInfo.put("deviceName", Build.MODEL);

        db.collection("devices").document(fcmToken)
                .set(deviceInfo)
                .addOnSuccessListener(unused -> {
                    log("Device successfully registered in Firestore from service.");
                    log("This device's mailbox is at: /devices/" + fcmToken + "/outbox");
                    broadcastStatus("Device Registered");
                    startListening();
                })
                .addOnFailureListener(e -> {
                    log("ERROR: Failed to register device from service: " + e.getMessage());
                    broadcastStatus("Error: Device registration failed");
                });
    }

    private void startListening() {
        if (fcmToken == null || fcmToken.isEmpty()) {
            log("ERROR: Cannot start listening, FCM token is not available yet.");
            broadcastStatus("Error: FCM Token not ready for listening");
            return;
        }
        
        if (listenerRegistration != null) {
            listenerRegistration.remove(); // Ensure no old listener is active
        }

        String outboxPath = "devices/" + fcmToken + "/outbox";
        log("Starting to listen for messages in: " + outboxPath);
        broadcastStatus("Listening for messages..."); // Update status

        // Update the persistent notification
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_listening))
                .setSmallIcon(R.mipmap.ic_launcher) // Set the icon
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(1, notification);
        }

        listenerRegistration = db.collection(outboxPath)
                .whereEqualTo("sent", false)
                .addSnapshotListener((snapshots, e) -> {
                    if (e != null) {
                        log("ERROR: Firestore listen failed: " + e.getMessage());
                        broadcastStatus("Error: Firestore listen failed");
                        return;
                    }

                    if (snapshots != null && !snapshots.isEmpty()) {
                        log(snapshots.getDocumentChanges().size() + " new document(s) received.");
                        for (DocumentChange dc : snapshots.getDocumentChanges()) {
                            if (dc.getType() == DocumentChange.Type.ADDED) {
                                String phone = dc.getDocument().getString("phone");
                                String message = dc.getDocument().getString("message");
                                log("New message to: " + phone);
                                sendSms(phone, message, dc.getDocument().getId());
                            }
                        }
                    }
                });
    }

    private void sendSms(String phone, String message, String docId) {
        if (fcmToken == null || fcmToken.isEmpty()) {
            log("ERROR: Cannot update message status, FCM token is not available.");
            return;
        }
        if (unsentParts.containsKey(docId)) {
            return; // Already with the radio: a listener started again sees it once more
        }
        String outboxPath = "devices/" + fcmToken + "/outbox";

        try {
            SmsManager smsManager = SmsManager.getDefault();
            // A message longer than one SMS goes in parts; each part's result comes to smsSentReceiver
            ArrayList<String> parts = smsManager.divideMessage(message);
            Intent sent = new Intent(ACTION_SMS_SENT, Uri.fromParts("outbox", docId, null)).setPackage(getPackageName());
            PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, sent, PendingIntent.FLAG_IMMUTABLE);
            smsManager.sendMultipartTextMessage(phone, null, parts,
                    new ArrayList<>(Collections.nCopies(parts.size(), sentIntent)), null);
            unsentParts.put(docId, parts.size());
            log("SMS sent to " + phone);

        } catch (Exception e) {
            log("ERROR: SMS send failed: " + e.getMessage());
            broadcastStatus("Error: SMS send failed");
            db.collection(outboxPath).document(docId)
                    .update("error", e.getMessage());
        }
    }

    // --- Communication Methods ---

    private void log(String message) {
        Log.d("SmsSenderService", message);
        Intent intent = new Intent(ACTION_LOG_UPDATE);
        intent.putExtra(EXTRA_LOG_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastStatus(String status) {
        Intent intent = new Intent(ACTION_STATUS_UPDATE);
        intent.putExtra(EXTRA_STATUS_MESSAGE, status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    /**
     * Schedules the service to be restarted by an alarm 5 seconds in the future.
     */
    private void scheduleRestart() {
        PendingIntent restartServicePendingIntent = PendingIntent.getBroadcast(
                this, 
                1, 
                new Intent(this, ServiceRestarterBroadcastReceiver.class), 
                PendingIntent.FLAG_IMMUTABLE
        );
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                SystemClock.elapsedRealtime() + 5000, // 5 seconds
                restartServicePendingIntent
        );
    }
}
