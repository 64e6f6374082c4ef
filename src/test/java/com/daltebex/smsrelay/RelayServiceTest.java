/*
 * Runs SmsSenderService, MyFirebaseMessagingService and the restart path against Robolectric's
 * shadows and the in-memory FirebaseFirestore, and checks their visible effects. These are the
 * service status on MainActivity, SMS handed to SmsManager, outbox documents marked sent or given
 * an error, restart alarms, and device documents written for a new token. The document helper
 * reads Firestore state through a short-lived snapshot listener; startFromScreen builds the
 * service from the exact intent the Start button sends. The store and the token are shared across
 * tests, so the relay test leaves its outbox with nothing unsent.
 */
package com.daltebex.smsrelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.telephony.ISms;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RelayServiceTest {

    /** A document as a snapshot listener on its collection sees it, or null. */
    static QueryDocumentSnapshot document(String collection, String id) {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        ListenerRegistration registration = FirebaseFirestore.getInstance().collection(collection)
                .addSnapshotListener((snapshot, e) -> {
                    // On this first snapshot every matching document comes as an ADDED change, so
                    // the loop sees the whole collection.
                    for (DocumentChange change : snapshot.getDocumentChanges()) {
                        if (change.getDocument().getId().equals(id)) {
                            found.add(change.getDocument());
                        }
                    }
                });
        // The first snapshot is posted to the main looper, so it has been delivered only after
        // this idle.
        MainActivityTest.idle();
        // Removing the listener at once keeps later writes from adding to the found list.
        registration.remove();
        // Null means the collection holds no document with that id;
        // newTokenRegistersTheDeviceUnderIt relies on this for the empty token.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String token() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    /** Grants the permissions and starts the service from the intent the screen's Start button sends. */
    private static ServiceController<SmsSenderService> startFromScreen(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS);
        activity.findViewById(R.id.startBtn).performClick();
        // Robolectric only records the start request; the service is then built and started by
        // hand from that same intent.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<SmsSenderService> service =
                Robolectric.buildService(SmsSenderService.class, intent).create().startCommand(0, 1);
        MainActivityTest.idle();
        return service;
    }

    @Test
    public void serviceStatusAndLogsShowOnScreen() {
        MainActivity activity = MainActivityTest.launch();
        ServiceController<SmsSenderService> service = startFromScreen(activity);

        assertTrue(MainActivityTest.shownLogs(activity).contains("SVC: Service starting."));
        assertEquals("Listening for messages...", MainActivityTest.text(activity, R.id.statusTextView));
        // While the service runs, Start is hidden and Stop is shown.
        assertEquals(View.GONE, MainActivityTest.visibility(activity, R.id.startBtn));
        assertEquals(View.VISIBLE, MainActivityTest.visibility(activity, R.id.stopBtn));
        service.destroy();
    }

    @Test
    public void stopEndsTheServiceWithoutARestart() {
        MainActivity activity = MainActivityTest.launch();
        ServiceController<SmsSenderService> service = startFromScreen(activity);

        activity.findViewById(R.id.stopBtn).performClick();
        // The Stop click also goes out as a start request, so it is delivered through
        // startCommand, and the service must then stop itself.
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        MainActivityTest.idle();

        assertEquals("Service Stopped", MainActivityTest.text(activity, R.id.statusTextView));
        assertEquals(View.VISIBLE, MainActivityTest.visibility(activity, R.id.startBtn));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // No alarm is left, so a deliberate stop arranges none of the restart alarms that
        // unintendedStopOrTaskRemovalRestartsTheService expects.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void relaySendsEachOutboxMessageAndMarksItSentOnceTheRadioHasSentIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's SMS service, which SmsManager asks for the SIM to send with
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // The outbox is keyed by this device's token, the same path the screen logs as the
        // device's mailbox.
        String outbox = "devices/" + token() + "/outbox";
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // 44 characters repeated 5 times make 220, more than the 160 characters one GSM-7 SMS
        // holds, so the text must go out in several parts.
        String longText = "Hello, this message is longer than one SMS. ".repeat(5);
        db.collection(outbox).document("long").set(message("+15550001", longText));
        // Written before the service starts, so its first snapshot already holds both documents;
        // the empty phone number must end with sent false, an error field and the status "Error:
        // SMS send failed".
        db.collection(outbox).document("bad").set(message("", "Nobody"));
        List<String> statuses = new ArrayList<>();
        // Every status update the service broadcasts under ACTION_STATUS_UPDATE is collected here,
        // in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra(SmsSenderService.EXTRA_STATUS_MESSAGE));
            }
        }, new IntentFilter(SmsSenderService.ACTION_STATUS_UPDATE));

        // Built with no intent of its own, unlike startFromScreen, so sending must not depend on
        // anything the screen puts in the intent.
        ServiceController<SmsSenderService> service =
                Robolectric.buildService(SmsSenderService.class).create().startCommand(0, 1);
        MainActivityTest.idle();

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15550001", sms.getDestinationAddress());
        // More than one part proves the text was split; joining the parts must give the text back
        // unchanged.
        assertTrue(sms.getParts().size() > 1);
        assertEquals(longText, String.join("", sms.getParts()));
        QueryDocumentSnapshot bad = document(outbox, "bad");
        assertEquals(false, bad.get("sent"));
        assertNotNull(bad.getString("error"));
        assertTrue(statuses.contains("Error: SMS send failed"));

        // The document is marked sent only once the radio has sent its last part.
        for (PendingIntent part : sms.getSentIntents()) {
            // Checked before every part, including the last, so marking the document after any
            // earlier part would fail here.
            assertEquals(false, document(outbox, "long").get("sent"));
            part.send(Activity.RESULT_OK);
            MainActivityTest.idle();
        }
        QueryDocumentSnapshot sent = document(outbox, "long");
        assertEquals(true, sent.get("sent"));
        assertTrue(sent.get("sent_at") instanceof Timestamp);

        // A message the radio rejects stays unsent, with the error.
        db.collection(outbox).document("rejected").set(message("+15550002", "World"));
        MainActivityTest.idle();
        sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(List.of("World"), sms.getParts());
        // Cleared first, so the assertion below proves that the rejection itself broadcast the
        // error, not the earlier bad document.
        statuses.clear();
        // A generic failure on the only part is how the radio's rejection is simulated.
        sms.getSentIntents().get(0).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        MainActivityTest.idle();
        QueryDocumentSnapshot rejected = document(outbox, "rejected");
        assertEquals(false, rejected.get("sent"));
        assertNotNull(rejected.getString("error"));
        assertTrue(statuses.contains("Error: SMS send failed"));

        // Later tests start from an outbox with nothing left to send.
        db.collection(outbox).document("bad").update("sent", true);
        db.collection(outbox).document("rejected").update("sent", true);
        service.destroy();
    }

    /**
     * Builds an outbox document in the shape the relay reads: phone, message, and sent false so
     * that it counts as still unsent.
     */
    private static Map<String, Object> message(String phone, String text) {
        Map<String, Object> message = new HashMap<>();
        message.put("phone", phone);
        message.put("message", text);
        message.put("sent", false);
        return message;
    }

    @Test
    public void unintendedStopOrTaskRemovalRestartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ServiceController<SmsSenderService> service =
                Robolectric.buildService(SmsSenderService.class).create().startCommand(0, 1);
        MainActivityTest.idle();
        long now = SystemClock.elapsedRealtime();
        service.get().onTaskRemoved(new Intent());
        // Robolectric's clock does not move on its own here, so the restart alarm must be exactly
        // 5000 ms after the time read before onTaskRemoved.
        assertEquals(now + 5000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

        now = SystemClock.elapsedRealtime();
        // Destroying the service without a stop request counts as an unintended end and must
        // schedule a second restart alarm.
        service.destroy();
        // getNextScheduledAlarm above removed the first alarm, so peeking now returns the one set
        // on destroy and leaves it in place for fireAlarm.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 5000, alarm.getTriggerAtMs());
        // Firing sends the alarm's PendingIntent, and the restart then has to show up as a started
        // SmsSenderService.
        shadowOf(alarms).fireAlarm(alarm);
        MainActivityTest.idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(SmsSenderService.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void newTokenRegistersTheDeviceUnderIt() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // onNewToken is called directly, once with a usable token and once with an empty one.
        service.onNewToken("refreshed-token");
        service.onNewToken("");
        MainActivityTest.idle();

        assertEquals(Build.MODEL, document("devices", "refreshed-token").getString("deviceName"));
        // The empty token must leave no document behind, so no device is stored under the id "".
        assertNull(document("devices", ""));
    }
}
