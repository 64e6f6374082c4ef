/*
 * Restarts SmsSenderService in the foreground whenever this receiver gets a broadcast, without
 * looking at what the intent holds.
 */
package com.daltebex.smsrelay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Fired by the alarm that SmsSenderService.scheduleRestart sets when the service dies without
 * being stopped on purpose; starts the service again in the foreground.
 */
public class ServiceRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ServiceRestarter", "Restarting SmsSenderService...");
        // ContextCompat uses startService before Android 8.0 and startForegroundService from then
        // on; the latter obliges the service to call startForeground promptly.
        ContextCompat.startForegroundService(context, new Intent(context, SmsSenderService.class));
    }
}
