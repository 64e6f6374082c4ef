/*
 * Holds one log line as two strings, a timestamp and a message; both are set once in the
 * constructor and only read afterwards.
 */
package com.daltebex.smsrelay;

/**
 * One line of the on-screen log: the time it was added ("HH:mm:ss") and its text.
 */
public class LogEntry {

    private final String timestamp;
    private final String message;

    public LogEntry(String timestamp, String message) {
        this.timestamp = timestamp;
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }
}
