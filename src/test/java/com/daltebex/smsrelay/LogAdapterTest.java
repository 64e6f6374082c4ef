/*
 * Checks how LogAdapter orders and colours entries: three entries added oldest first must bind
 * newest first, and each message's colour must follow its text.
 */
package com.daltebex.smsrelay;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogAdapterTest {

    @Test
    public void showsNewestFirstColouredByContent() {
        LogAdapter adapter = new LogAdapter();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        adapter.addLog(new LogEntry("10:00:00", "UI: App UI started."));
        adapter.addLog(new LogEntry("10:00:01", "SVC: Device successfully registered in Firestore from service."));
        // This line contains both "ERROR" and "successfully" yet must come out red, so the error
        // check has to take precedence over the success check.
        adapter.addLog(new LogEntry("10:00:02", "SVC: ERROR: SMS send failed, not successfully sent"));

        int[] colours = {Color.RED, Color.parseColor("#006400"), Color.DKGRAY};
        String[] times = {"10:00:02", "10:00:01", "10:00:00"};
        // Position 0 must show the last entry added (10:00:02), and position 2 the first
        // (10:00:00).
        for (int i = 0; i < 3; i++) {
            LogAdapter.LogViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(times[i], holder.timestamp.getText().toString());
            assertEquals(colours[i], holder.message.getCurrentTextColor());
        }
    }
}
