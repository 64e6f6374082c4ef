package com.daltebex.smsrelay;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows log entries newest first: index 0 is always the latest, because addLog only inserts at the
 * front.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {

    private final List<LogEntry> logs = new ArrayList<>();

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_item, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        LogEntry entry = logs.get(position);
        holder.timestamp.setText(entry.getTimestamp());
        holder.message.setText(entry.getMessage());

        int color;
        String msg = entry.getMessage();
        // The first match decides the color, so a message with both "ERROR" and "successfully" is
        // red. Matching is case-sensitive: "error" stays gray.
        if (msg.contains("ERROR")) {
            color = Color.RED;
        } else if (msg.contains("successfully")) {
            color = Color.parseColor("#006400"); // DarkGreen
        } else {
            color = Color.DKGRAY;
        }
        holder.message.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    public void addLog(LogEntry entry) {
        // The insert and notifyItemInserted(0) must stay paired so the RecyclerView matches the
        // list.
        logs.add(0, entry);
        notifyItemInserted(0);
    }

    public void clearLogs() {
        // The size is read before clearing because after clear() it is 0 and the removal notice
        // would cover nothing.
        int size = logs.size();
        logs.clear();
        notifyItemRangeRemoved(0, size);
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        TextView timestamp;
        TextView message;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);
            timestamp = itemView.findViewById(R.id.logTimestamp);
            message = itemView.findViewById(R.id.logMessage);
        }
    }
}
