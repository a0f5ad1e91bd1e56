package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small string and view helpers shared by the adapters and the log lines.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** Inflates a row layout with the parent's context. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /** Appends the value and the suffix, and returns the whole text. */
    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** prefix + first + separator + second + suffix, left open for more appends. */
    public static StringBuilder concat(String prefix, int first, int second, String separator, String suffix) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).append(suffix);
    }

    /** prefix + first + separator + second + suffix, left open for more appends. */
    public static StringBuilder concat(String prefix, Object first, String separator, Object second, String suffix) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).append(suffix);
    }

    /** prefix followed by the value. */
    public static String concat(Object value, String prefix) {
        return prefix + value;
    }

    /** prefix + value + suffix, left open for more appends. */
    public static StringBuilder prefixedBuilder(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
