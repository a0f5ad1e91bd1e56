/*
 * Exposes the stored content hashes of one content type, user and playlist as a lookup-only Map
 * keyed by content id. get reads the LRU cache first, then the DAO, and caches only non-null
 * hashes; containsKey goes through get, so it also fills the cache. size and isEmpty count rows
 * through the DAO rather than the cache, and clear only empties the cache. Every other Map
 * operation throws UnsupportedOperationException.
 */
package app.playlist.update;

import android.util.Log;

import app.util.LruSizeCache;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * ContentHashCache — fournit un `Map` lecture seule pour les hashs de contenu
 * stockés en DB, chargés à la demande.
 *
 * <p>Utilise un {@link android.util.LruCache} borné (cache max 15000 items).</p>
 */
public final class ContentHashCache implements Map<Integer, String> {
    public final ContentHashDao hashDao;
    public final String contentType;
    public final long userId;
    public final long playlistId;
    public final LruSizeCache cache;

    public ContentHashCache(ContentHashDao hashDao, String contentType, long userId, long playlistId) {
        this.hashDao = hashDao;
        this.contentType = contentType;
        this.userId = userId;
        this.playlistId = playlistId;
        String logTag = "[" + contentType.toUpperCase() + " HashCache]";
        // Taille max: 15000 items
        this.cache = new LruSizeCache(15000, 4);
        Log.d("UpdateServiceLogic", logTag + " Cache LRU initialisé - max size: 15000");
    }

    @Override
    public String get(Object key) {
        // Keys that are not Integer, including null, return null without touching the cache or the
        // database.
        if (!(key instanceof Integer)) return null;
        Integer contentId = (Integer) key;
        // Vérifier d'abord le cache pour éviter les requêtes DB
        String cached = (String) cache.get(contentId);
        if (cached != null) return cached;
        // Si absent, requêter la DB et mettre en cache le résultat
        String hash = hashDao.findHash(contentType, userId, contentId, playlistId);
        // Missing hashes are not cached, so repeated lookups of an id without a stored hash query
        // the DAO each time.
        if (hash != null) {
            cache.put(contentId, hash);
        }
        return hash;
    }

    @Override
    public void clear() {
        // Drops only the cached entries; stored hashes stay in the database, and later get calls
        // reload them.
        cache.evictAll();
    }

    @Override
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public Set<Entry<Integer, String>> entrySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public boolean isEmpty() {
        // Runs a count query on every call.
        return size() == 0;
    }

    @Override
    public Set<Integer> keySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public String put(Integer key, String value) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public void putAll(Map<? extends Integer, ? extends String> m) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public String remove(Object key) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public int size() {
        // Counts rows in the database, not cached entries.
        return hashDao.countHashes(userId, playlistId, contentType);
    }

    @Override
    public Collection<String> values() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }
}
