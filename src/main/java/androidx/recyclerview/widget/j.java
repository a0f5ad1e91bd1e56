package androidx.recyclerview.widget;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import java.util.Iterator;
import java.util.Objects;
import org.json.JSONObject;

/**
 * The app's shared static helpers (toasts, debug logs, string joins) that its callers reach under
 * this name.
 */
public final class j {
    private j() {
    }

    /** Name of an update-work scope (1 = content, 2 = EPG), as stored in the work's input data. */
    public static String a(int scope) {
        switch (scope) {
            case 1:
                return "CONTENT";
            case 2:
                return "EPG";
            default:
                throw new NullPointerException("scope " + scope);
        }
    }

    /** Coroutine scope of the fragment's view lifecycle; message names the owner when it is null. */
    public static LifecycleCoroutineScopeImpl g(Fragment fragment, String message) {
        LifecycleOwner owner = Objects.requireNonNull(fragment.getViewLifecycleOwner(), message);
        return (LifecycleCoroutineScopeImpl) LifecycleOwnerKt.getLifecycleScope(owner);
    }

    /** The error for a list that must be empty but still holds the iterator's next element. */
    public static RuntimeException i(Iterator<?> iterator) {
        return new IllegalStateException("Unexpected element: " + iterator.next());
    }

    /** The text without its first {@code start} and last {@code end} characters. */
    public static String k(int start, int end, String text) {
        return text.substring(start, text.length() - end);
    }

    public static String m(String prefix, Object value) {
        return prefix + value;
    }

    public static String n(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    public static void r(int value, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    /** Shows the string resource as a toast of the given length. */
    public static void s(Context resources, int resId, Context context, int length) {
        Toast.makeText(context, resources.getString(resId), length).show();
    }

    public static void t(Context resources, int resId, Context context, int length) {
        s(resources, resId, context, length);
    }

    public static void u(StringBuilder sb, long value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    public static void v(StringBuilder sb, boolean value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    /** Appends the field's text (or the default) and the separator. */
    public static void w(JSONObject json, String key, String fallback, StringBuilder sb, String separator) {
        sb.append(json.optString(key, fallback)).append(separator);
    }
}
