package kotlin.collections;

/** The app's static string and hash helpers that its callers reach under this name. */
public final class StringHashHelpers {
    private StringHashHelpers() {
    }

    /** One step of a field-by-field hash: (hash + hash of value) * multiplier. */
    public static int hashStep(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    /** Ends the message with the class's canonical name. */
    public static String endWithCanonicalName(Class<?> type, StringBuilder sb) {
        sb.append(type.getCanonicalName());
        return sb.toString();
    }

    /** A builder holding prefix, value and suffix, for the caller to go on appending. */
    public static StringBuilder builderOf(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
