/*
 * LRU cache whose entry sizes depend on the type, and with them what the capacity passed to the
 * constructor means. Sizes are bitmap bytes, rounded-down kilobytes of JSON or text, or a small
 * per-entry estimate.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import org.json.JSONObject;

public final class LruSizeCache extends LruCache {

    public final int type;

    public LruSizeCache(int size, int type) {
        super(size);
        this.type = type;
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        switch (this.type) {
            case 0:
                String bitmapKey = (String) key;
                Bitmap bitmap = (Bitmap) value;
                if (bitmap == null) {
                    return 0;
                }
                return bitmap.getByteCount();
            case 1:
                Integer jsonKey = (Integer) key;
                JSONObject json = (JSONObject) value;
                // Integer division: a 3000-character JSON string counts as 2, and anything under
                // 1024 characters counts as 0, so such entries add nothing to the cache size.
                return json.toString().length() / 1024;
            case 2:
                String text = (String) value;
                return text.length() / 1024;
            case 3:
                Integer entryKey = (Integer) key;
                String entry = (String) value;
                // 16 is a fixed per-entry charge, so "abc" counts as 19 and a null entry as 16.
                return entry != null ? 16 + entry.length() : 16;
            default:
                Integer defaultKey = (Integer) key;
                String defaultEntry = (String) value;
                return defaultEntry != null ? 16 + defaultEntry.length() : 16;
        }
    }
}
