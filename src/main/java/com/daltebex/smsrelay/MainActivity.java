package com.daltebex.smsrelay;

import android.Manifest;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.daltebex.smsrelay.databinding.ActivityMainBinding;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Registers this device in Firestore under its FCM token, starts and stops SmsSenderService, and
 * shows UI and service logs in one list.
 */
public class MainActivity extends AppCompatActivity {

    private ActivityMainBinding binding;
    private FirebaseFirestore db;
    private String fcmToken;
    private LogAdapter logAdapter;

    // Receiver para o status geral do serviço
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(SmsSenderService.EXTRA_STATUS_MESSAGE);
            // Broadcasts without the "status_message" extra are ignored.
            if (status != null) {
                runOnUiThread(() -> {
                    logFromUi("Service status: " + status);
                    updateStatus(status);
                });
            }
        }
    };

    // Receiver para os logs de debug do serviço
    private final BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String logMessage = intent.getStringExtra(SmsSenderService.EXTRA_LOG_MESSAGE);
            if (logMessage != null) {
                // Adiciona o log à lista no ecrã
                runOnUiThread(() -> addLogEntry("SVC: " + logMessage));
            }
        }
    };


    /**
     * The launcher is created as a field so it is registered before the activity starts. The
     * service starts only if every requested permission was granted; an empty result map counts as
     * all granted.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                boolean allGranted = true;
                for (boolean granted : permissions.values()) {
                    if (!granted) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    logFromUi("SMS and Notification permissions granted by user.");
                    startSmsSenderService();
                } else {
                    logFromUi("SMS and/or Notification permissions were denied by user.");
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        setupRecyclerView();

        db = FirebaseFirestore.getInstance();
        logFromUi("App UI started.");

        // The token arrives asynchronously and fcmToken stays null until then, so the copy button
        // and registerDevice both check for null or empty.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                logFromUi("ERROR: Fetching FCM registration token failed: " + task.getException().getMessage());
                return;
            }
            fcmToken = task.getResult();
            runOnUiThread(() -> binding.fcmTokenTextView.setText(fcmToken));
            logFromUi("FCM Token received.");
            registerDevice();
        });

        // Start goes through the permission check and never starts the service directly.
        binding.startBtn.setOnClickListener(v -> {
            logFromUi("Start button clicked. Checking permissions...");
            requestPermissionsIfNeeded();
        });

        binding.stopBtn.setOnClickListener(v -> {
            logFromUi("Stop button clicked.");
            stopSmsSenderService();
        });

        binding.copyTokenBtn.setOnClickListener(v -> {
            if (fcmToken != null && !fcmToken.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("FCM Token", fcmToken);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "FCM Token copied to clipboard", Toast.LENGTH_SHORT).show();
                logFromUi("Token copied to clipboard.");
            } else {
                logFromUi("Token not available to copy.");
            }
        });

        binding.clearLogsBtn.setOnClickListener(v -> {
            // This entry is added before the list is cleared, so it is wiped along with the rest.
            logFromUi("Clearing logs...");
            logAdapter.clearLogs();
        });

        binding.batteryOptimizationBtn.setOnClickListener(v -> {
            logFromUi("Requesting to disable battery optimizations...");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        });

        // Ação do botão para a permissão de alarmes
        binding.alarmPermissionBtn.setOnClickListener(v -> {
            logFromUi("Requesting Alarms & Reminders permission...");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        });

        // The same checks run again in onResume, so returning from the settings screens opened by
        // the two buttons refreshes the status.
        checkBatteryOptimizationStatus();
        checkAlarmPermissionStatus(); // Verifica o estado inicial da permissão
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers live only between onStart and onStop, so service broadcasts sent while the
        // screen is not visible never reach this list.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(statusReceiver, new IntentFilter(SmsSenderService.ACTION_STATUS_UPDATE));
        // Registra o receiver para os logs de debug
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(logReceiver, new IntentFilter(SmsSenderService.ACTION_LOG_UPDATE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkBatteryOptimizationStatus();
        checkAlarmPermissionStatus(); // Verifica o estado ao retomar a atividade
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This must pair with the registration in onStart, or the activity stays registered after
        // it stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        // Desregistra o receiver de logs
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);
    }

    private void setupRecyclerView() {
        logAdapter = new LogAdapter();
        binding.logRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.logRecyclerView.setAdapter(logAdapter);
    }

    private void checkBatteryOptimizationStatus() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            binding.batteryOptimizationStatusTextView.setText("App is whitelisted");
            binding.batteryOptimizationBtn.setVisibility(View.GONE);
        } else {
            binding.batteryOptimizationStatusTextView.setText("App may be killed by system");
            binding.batteryOptimizationBtn.setVisibility(View.VISIBLE);
        }
    }

    // Método para verificar a permissão de Alarmes
    private void checkAlarmPermissionStatus() {
        // canScheduleExactAlarms exists only from API 31. Below that, the status text and button
        // keep their layout defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.canScheduleExactAlarms()) {
                binding.alarmPermissionStatusTextView.setText("Permission Granted");
                binding.alarmPermissionBtn.setVisibility(View.GONE);
            } else {
                binding.alarmPermissionStatusTextView.setText("Permission Needed");
                binding.alarmPermissionBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void registerDevice() {
        if (fcmToken == null || fcmToken.isEmpty()) {
            logFromUi("ERROR: Cannot register device, FCM token is not available.");
            return;
        }

        Map<String, Object> deviceData = new HashMap<>();
        deviceData.put("lastSeen", Timestamp.now());
        deviceData.put("deviceName", Build.MODEL);

        // The document id is the FCM token, and set() without merge replaces the document's
        // fields, leaving only lastSeen and deviceName. The outbox logged below is a subcollection
        // of this document.
        db.collection("devices").document(fcmToken)
                .set(deviceData)
                .addOnSuccessListener(aVoid -> {
                    logFromUi("Device successfully registered in Firestore.");
                    logFromUi("This device's mailbox is at: /devices/" + fcmToken + "/outbox");
                })
                .addOnFailureListener(e -> logFromUi("ERROR: Failed to register device: " + e.getMessage()));
    }

    private void requestPermissionsIfNeeded() {
        String[] requiredPermissions;
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions request
        // SEND_SMS alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions = new String[]{Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS};
        } else {
            requiredPermissions = new String[]{Manifest.permission.SEND_SMS};
        }

        boolean allGranted = true;
        // One missing permission is enough to request the whole set again.
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            logFromUi("All permissions already granted.");
            startSmsSenderService();
        } else {
            logFromUi("Requesting permissions...");
            requestPermissionLauncher.launch(requiredPermissions);
        }
    }

    private void startSmsSenderService() {
        logFromUi("Starting SMS sender service...");
        Intent serviceIntent = new Intent(this, SmsSenderService.class);
        // From API 26 a service started this way must call startForeground soon after starting, or
        // the system stops it.
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    private void stopSmsSenderService() {
        logFromUi("Stopping SMS sender service...");
        Intent serviceIntent = new Intent(this, SmsSenderService.class);
        // Stopping is sent as an action to the running service rather than through stopService, so
        // the service handles its own shutdown.
        serviceIntent.setAction(SmsSenderService.ACTION_STOP_SERVICE);
        startService(serviceIntent);
    }

    private void updateStatus(String status) {
        binding.statusTextView.setText(status);
        // These strings must exactly match what the service broadcasts. Any other status,
        // including an unknown one, is treated as running and shows only the stop button.
        if (status.equals("Service Stopped") || status.equals("Service Initializing...") || status.startsWith("Error")) {
            binding.startBtn.setVisibility(View.VISIBLE);
            binding.stopBtn.setVisibility(View.GONE);
        } else {
            binding.startBtn.setVisibility(View.GONE);
            binding.stopBtn.setVisibility(View.VISIBLE);
        }
    }

    private void logFromUi(String message) {
        // UI entries carry the "UI: " prefix and service entries "SVC: ", so both sources can
        // share one list.
        Log.d("MainActivity", "UI: " + message);
        addLogEntry("UI: " + message);
    }

    private void addLogEntry(String message) {
        // This is safe to call from any thread because the adapter and RecyclerView are touched
        // only inside this main-thread runnable.
        runOnUiThread(() -> {
            // The time is taken when the runnable runs, in 24-hour form, for example "14:03:27".
            String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            logAdapter.addLog(new LogEntry(timestamp, message));
            // Rola para o topo para mostrar o log mais recente
            binding.logRecyclerView.scrollToPosition(0);
        });
    }
}
