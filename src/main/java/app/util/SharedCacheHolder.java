/*
 * Process-wide holder of one LruSizeCache built with size 4 * 1024 * 1024.
 */
package app.util;

public final class SharedCacheHolder {
    public static final SharedCacheHolder instance = new SharedCacheHolder();

    public final LruSizeCache cache = new LruSizeCache(1024 * 1024 * 4, 0);
}
