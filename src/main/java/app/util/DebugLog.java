package app.util;

import android.util.Log;

/**
 * Debug log lines built from a prefix and a value.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /** Logs the builder's text followed by the value. */
    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }

    /** Logs prefix + number. */
    public static void logNumber(long number, String prefix, String tag) {
        Log.d(tag, prefix + number);
    }

    /** Logs prefix + count + suffix. */
    public static void logWithCount(long count, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + count + suffix);
    }
}
