package app.cache;

/**
 * A cached value with the size it counts for in its size-bounded cache.
 */
public final class SizedEntry {
    public final Object value;
    public final int size;

    public SizedEntry(Object value, int size) {
        this.value = value;
        this.size = size;
    }
}
