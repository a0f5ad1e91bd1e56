/*
 * Read-only Map view of stored content hashes for one cache name, profile and playlist, with an
 * in-memory LRU in front of ContentHashDao. get checks the LRU, falls back to findHash, and keeps
 * only non-null results. containsKey goes through get, so it can reach the database and fill the
 * cache. size and isEmpty count database rows, not LRU entries, while clear empties only the LRU.
 * The mutating and bulk-view Map methods throw UnsupportedOperationException.
 */
package app.epg;

import android.util.Log;

import app.util.LruSizeCache;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Cache LRU pour les hash de contenu - réduit les accès DB
 */
public final class ContentHashCache implements Map {
    public final LruSizeCache lruCache;
    public final ContentHashDao dao;
    public final String tag;
    public final String cacheName;
    public final long profileId;
    public final long playlistId;

    public ContentHashCache(ContentHashDao dao, String cacheName, long profileId, long playlistId) {
        this.dao = dao;
        this.cacheName = cacheName;
        this.profileId = profileId;
        this.playlistId = playlistId;
        // Log prefix; for example, cacheName "films" gives "[FILMS HashCache]".
        this.tag = "[" + cacheName.toUpperCase() + " HashCache]";
        this.lruCache = new LruSizeCache(15000, 3);
        Log.d("UpdateService", tag + " Cache LRU initialisé - max size: 15000");
    }

    public String get(Object o) {
        String result;
        // Any key other than an Integer, null included, gives null without a lookup.
        if (!(o instanceof Integer)) {
            return null;
        }
        Integer key = (Integer) o;
        LruSizeCache lruSizeCache = this.lruCache;
        String cached = (String) lruSizeCache.get(key);
        if (cached != null) {
            return cached;
        }
        String findHash = this.dao.findHash(this.cacheName, this.profileId, key.intValue(), this.playlistId);
        // Missing hashes are not cached, so a key absent from the database is queried again on
        // every call.
        if (findHash == null) {
            result = null;
        } else {
            lruSizeCache.put(key, findHash);
            result = findHash;
        }
        return result;
    }

    public String cacheStats() {
        return String.format("%s Cache stats - hits: %d, misses: %d, size: %d", tag, this.lruCache.hitCount(), this.lruCache.missCount(), this.lruCache.size());
    }

    public void clear() {
        // Stored hashes stay in the database; only memory is freed, and later gets reload them
        // from the DAO.
        this.lruCache.evictAll();
    }

    public boolean containsKey(Object obj) {
        return get(obj) != null;
    }

    public boolean containsValue(Object obj) {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    public Set entrySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public Set keySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    public Object put(Object key, Object value) {
        Integer intKey = (Integer) key;
        String hash = (String) value;
        throw new UnsupportedOperationException("Read-only cache");
    }

    public void putAll(Map map) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    public Object remove(Object obj) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    public int size() {
        // Counts this scope's rows in the database, so the result can differ from the LRU size
        // reported by cacheStats.
        return this.dao.countHashes(this.profileId, this.playlistId, this.cacheName);
    }

    public Collection values() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }
}
