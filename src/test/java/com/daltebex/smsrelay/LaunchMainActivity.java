/*
 * Builds the activity named by the package's launch intent and runs it through create, start and
 * resume. It then drains the main looper and prints the status text, the token text and every
 * bound log line, asserting nothing.
 */
package com.daltebex.smsrelay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, the app's host here, launches the activity that the
 * manifest offers the launcher and prints what the screen shows. Not part of the test run
 * (surefire picks only *Test classes); run it with `mvn -q test -Dtest=LaunchMainActivity`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMainActivity {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line would then throw a NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(screen, launcher).setup().get();
        // Idling runs the work posted to the main looper during startup, such as the token
        // display, before the views are read.
        MainActivityTest.idle();

        System.out.println("Status: " + MainActivityTest.text(activity, R.id.statusTextView));
        System.out.println("Token:  " + MainActivityTest.text(activity, R.id.fcmTokenTextView));
        System.out.println("Log:");
        for (String line : MainActivityTest.shownLogs(activity)) {
            System.out.println("  " + line);
        }
    }
}
