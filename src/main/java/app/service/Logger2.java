/*
 * Writes info, debug and error entries to android.util.Log under one fixed tag, formatting each
 * message with String.format in Locale.US so digits and decimals read the same on any device
 * locale.
 */
package app.service;

import android.util.Log;

import java.util.Locale;

/**
 * Logs the service host's steps under one tag; messages are String.format patterns.
 */
public final class Logger2 {
    /**
     * Also names the service host's handler thread.
     */
    public final String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }

    public void log(String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    public void debug(String format, Object... args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }

    public void logError(Throwable error, String format, Object... args) {
        // The throwable goes to Log.e, so its stack trace is logged too.
        Log.e(tag, String.format(Locale.US, format, args), error);
    }
}
