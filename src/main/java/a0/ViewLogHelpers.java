package a0;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import app.util.StringFormatter;

/** The app's static view and debug-log helpers that its callers reach under this name. */
public final class ViewLogHelpers {
    private ViewLogHelpers() {
    }

    /** Inflates the layout from the parent's context, attached as asked. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return StringFormatter.inflate(parent, layoutId, root, attachToRoot);
    }

    public static void appendAndLog(StringBuilder sb, long value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    public static void logWithValue(int value, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }
}
