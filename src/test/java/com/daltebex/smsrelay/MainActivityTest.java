/*
 * Drives MainActivity under Robolectric and checks what the screen does: its startup log, the FCM
 * token shown and the device registered under it, copying the token, the Start button's permission
 * request, clearing the log, and the battery and exact-alarm rows. The static helpers launch the
 * activity, drain the main looper and read views and bound log lines; RelayServiceTest and
 * LaunchMainActivity use them too. FirebaseFirestore keeps one in-memory store per process, so
 * documents written here remain visible to later tests.
 */
package com.daltebex.smsrelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs everything queued on the main looper, which is where FirebaseFirestore posts snapshot
     * events; tests call it after any action whose effect arrives asynchronously.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle that follows lets
     * startup effects land, such as the token text and the device document.
     */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The messages of the on-screen log, top first, as the list binds them. */
    static List<String> shownLogs(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.logRecyclerView);
        LogAdapter adapter = (LogAdapter) list.getAdapter();
        List<String> messages = new ArrayList<>();
        // Each position is bound into a fresh holder rather than read from the RecyclerView's
        // child views, so every entry is read even when the list has not been laid out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            LogAdapter.LogViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            messages.add(holder.message.getText().toString());
        }
        return messages;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launchInflatesTheScreenAndLogsStart() {
        MainActivity activity = launch();

        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // root of the inflated layout.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof CoordinatorLayout);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(shownLogs(activity).contains("UI: App UI started."));
    }

    @Test
    public void tokenIsShownAndTheDeviceRegistered() {
        MainActivity activity = launch();
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        assertEquals(token, text(activity, R.id.fcmTokenTextView));
        // The device document's id is the token itself, read back the way a snapshot listener sees
        // it.
        QueryDocumentSnapshot device = RelayServiceTest.document("devices", token);
        assertEquals(Build.MODEL, device.getString("deviceName"));
        assertTrue(device.get("lastSeen") instanceof Timestamp);
        assertTrue(shownLogs(activity).contains("UI: This device's mailbox is at: /devices/" + token + "/outbox"));
    }

    @Test
    public void copyTokenCopiesOnlyOnceTheTokenHasArrived() {
        // Only create() runs here and the looper is never idled, so the token has not arrived when
        // the button is first clicked; the activity must log that and leave the clipboard empty.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.copyTokenBtn).performClick();
        assertTrue(shownLogs(activity).contains("UI: Token not available to copy."));
        assertFalse(clipboard.hasPrimaryClip());

        // Idling delivers the token, after which the same click copies it and shows a toast.
        idle();
        activity.findViewById(R.id.copyTokenBtn).performClick();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("FCM Token copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startRequestsMissingPermissionsAndStartsTheServiceOnlyWhenGranted() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // Neither permission is granted yet, so the click must request both, SEND_SMS first and
        // POST_NOTIFICATIONS second.
        activity.findViewById(R.id.startBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[1]);
        // Robolectric shows no dialog, so the result is fed back by hand; one denial out of the
        // two is enough for the activity to log it and start no service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(shownLogs(activity).contains("UI: SMS and/or Notification permissions were denied by user."));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // With both permissions already granted, the click skips the request and starts
        // SmsSenderService at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS);
        activity.findViewById(R.id.startBtn).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SmsSenderService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void clearLogsEmptiesTheList() {
        MainActivity activity = launch();

        activity.findViewById(R.id.clearLogsBtn).performClick();
        idle();
        assertTrue(shownLogs(activity).isEmpty());
    }

    /**
     * Both settings screens must be opened for this package, which shows in the package: URI
     * carrying the app id.
     */
    private static void assertButtonOpensSettings(MainActivity activity, int button, String action) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals("package:com.daltebex.smsrelay", intent.getDataString());
    }

    @Test
    public void batteryStatusAndButtonFollowTheWhitelist() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A new Robolectric PowerManager reports that the app is not ignoring battery
        // optimizations, so the row starts in the killable state with the button shown.
        assertEquals("App may be killed by system", text(activity, R.id.batteryOptimizationStatusTextView));

        assertButtonOpensSettings(activity, R.id.batteryOptimizationBtn, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // The status changes only across this pause and resume, which shows that the row is read
        // again during the lifecycle and not just once.
        controller.pause().resume();
        assertEquals("App is whitelisted", text(activity, R.id.batteryOptimizationStatusTextView));
        assertEquals(View.GONE, visibility(activity, R.id.batteryOptimizationBtn));
    }

    @Test
    public void exactAlarmStatusAndButtonFollowThePermission() {
        // Set before the activity is built, so the first status read already sees the permission
        // as missing.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("Permission Needed", text(activity, R.id.alarmPermissionStatusTextView));

        assertButtonOpensSettings(activity, R.id.alarmPermissionBtn, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        controller.pause().resume();
        assertEquals("Permission Granted", text(activity, R.id.alarmPermissionStatusTextView));
        assertEquals(View.GONE, visibility(activity, R.id.alarmPermissionBtn));
    }
}
