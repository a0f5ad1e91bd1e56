package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache mutualisé des comptages de médias groupés par ID de groupe.
 */
public abstract class MediaGroupCountCache {

    // groupId -> count
    public static final ConcurrentHashMap<Long, Integer> filmCountsById = new ConcurrentHashMap<>();
    /**
     * Both maps also serve as locks for the rebuild methods; the getters read without taking them.
     */
    public static final ConcurrentHashMap<Long, Integer> serieCountsById = new ConcurrentHashMap<>();

    /**
     * loaded is set only by a rebuild with valid ids; dirty is set by invalidateCaches and cleared
     * by every rebuild.
     */
    public static boolean filmCacheLoaded = false;
    public static boolean serieCacheLoaded = false;

    public static boolean filmDirty = false;
    public static boolean serieDirty = false;

    // Compteurs spéciaux (ALL / UNWATCHED)
    public static int filmCountAll = -1; // -1 = Non chargé
    /**
     * -1 means not loaded: getters clamp the ALL and UNWATCHED values to 0, and a negative total
     * is recomputed on demand.
     */
    public static int serieCountAll = -1; // -1 = Non chargé
    public static int filmCountUnwatched = -1; // Initialisé à -1
    public static int serieCountUnwatched = -1; // Initialisé à -1
    public static int filmTotalCount = -1; // Initialisé à -1
    public static int serieTotalCount = -1; // Initialisé à -1

    /**
     * Récupère le nombre de films pour un group ID.
     * Gère les IDs spéciaux -1000, -2 et -1 ainsi que les IDs de vrais groupes (> 0).
     */
    public static int getFilmCount(long groupId) {
        // -1000 is the sum over all group entries and returns 0 until the cache is loaded or
        // invalidated; a negative total is recomputed from the map and stored.
        if (groupId == -1000L) {
            if (!filmCacheLoaded && !filmDirty) return 0;
            if (filmTotalCount < 0) {
                filmTotalCount = filmCountsById.values().stream().mapToInt(Integer::intValue).sum();
            }
            return filmTotalCount;
        }
        // -2 and -1 read the special counters; other non-positive ids and unknown positive ids
        // give 0.
        if (groupId == -2L) return Math.max(0, filmCountAll);
        if (groupId == -1L) return Math.max(0, filmCountUnwatched);
        if (groupId <= 0) return 0; // IDs invalides (autres négatifs ou zéro)
        // Lookup avec la clé Long pour les vrais groupes
        return filmCountsById.getOrDefault(groupId, 0);
    }

    /**
     * Récupère le nombre de séries pour un group ID.
     * Gère les IDs spéciaux -1000, -2 et -1 ainsi que les IDs de vrais groupes (> 0).
     */
    public static int getSerieCount(long groupId) {
        // Same id rules as getFilmCount, applied to series.
        if (groupId == -1000L) {
            if (!serieCacheLoaded && !serieDirty) return 0;
            if (serieTotalCount < 0) {
                serieTotalCount = serieCountsById.values().stream().mapToInt(Integer::intValue).sum();
            }
            return serieTotalCount;
        }
        if (groupId == -2L) return Math.max(0, serieCountAll);
        if (groupId == -1L) return Math.max(0, serieCountUnwatched);
        if (groupId <= 0) return 0; // IDs invalides (autres négatifs ou zéro)
        // Lookup avec la clé Long pour les vrais groupes
        return serieCountsById.getOrDefault(groupId, 0);
    }

    /** Invalide les deux caches (films + séries). */
    public static void invalidateCaches() {
        // Only the flags change; maps and counters keep their values until the next rebuild.
        filmDirty = true;
        serieDirty = true;
    }

    /**
     * Rebuild du cache des FILMS par ID de GROUPE.
     * Utilise db.vodItemDao().countGroupedByGroupId()
     */
    public static ConcurrentHashMap<Long, Integer> rebuildFilmCache(long userId, long playlistId, AppDatabase db) {
        ConcurrentHashMap<Long, Integer> filmRebuildTarget = new ConcurrentHashMap<>();

        // Without a positive user and playlist the cache is emptied, counters set to 0 and loaded
        // cleared, so -1000 returns 0 until invalidated.
        if (userId <= 0L || playlistId <= 0L) {
            synchronized (filmCountsById) {
                filmCountsById.clear();
                filmCountAll = 0; // aucun si pas d'user/playlist
                filmCountUnwatched = 0;
                filmTotalCount = 0;
                filmCacheLoaded = false;
                filmDirty = false;
                // Returns a copy, so callers cannot change the shared map.
                return new ConcurrentHashMap<>(filmCountsById);
            }
        }
        // Charge les compteurs par groupe (ID Long -> COUNT)
        ArrayList<GroupCountRow> rows =
                db.getFilmDao().countGroupedByGroupId(userId, playlistId);
        // Each row holds the group id and its count; null or non-positive ids are logged and
        // skipped.
        for (GroupCountRow r : rows) {
            // Ajouter l'ID de groupe directement s'il est non null et positif
            if (r.groupId != null && r.groupId > 0) {
                filmRebuildTarget.put(r.groupId, r.count);
            } else {
                Log.w("MediaGroupCountCache", "rebuildFilmCache: Ignored null or invalid groupId (" + r.groupId + ") returned from DAO.");
            }
        }

        // Merge custom groups (type VOD) into the counts
        try {
            // Custom VOD groups overwrite a DAO count for the same id; if this step fails the DAO
            // counts are kept and the rebuild goes on.
            ArrayList<GroupEntity> vodGroups = (ArrayList<GroupEntity>) db.getGroupDao().getGroupsByType(userId, "VOD");
            for (GroupEntity g : vodGroups) {
                if (g == null || g.id <= 0) continue;
                int c = db.getCustomGroupEntryDao().countEntries(g.id);
                filmRebuildTarget.put(g.id, c);
            }
        } catch (Exception e) {
            Log.w("MediaGroupCountCache", "rebuildFilmCache: unable to merge custom groups", e);
        }

        // Charge les compteurs spéciaux
        int fCountAll = db.getFilmDao().countFilmEntries(userId, playlistId);
        int fCountUnwatched = db.getFilmDao().countUnwatched(userId, playlistId);

        // Summed over the merged map, so an id present in both sources counts once.
        int fTotalCount = filmRebuildTarget.values().stream().mapToInt(Integer::intValue).sum();

        // Synchronisation et mise à jour des compteurs
        synchronized (filmCountsById) {
            // The map contents and counters are replaced together under the lock; the DAO queries
            // above ran without it.
            filmCountsById.putAll(filmRebuildTarget);
            filmCountsById.keySet().retainAll(filmRebuildTarget.keySet());

            filmCountAll = fCountAll;
            filmCountUnwatched = fCountUnwatched;
            filmTotalCount = fTotalCount;

            filmCacheLoaded = true;
            filmDirty = false;
            Log.d("MediaGroupCountCache", "Film counts loaded (by ID): " + filmCountsById);
            return new ConcurrentHashMap<>(filmCountsById);
        }
    }

    /**
     * Rebuild du cache des SÉRIES par ID de GROUPE.
     * Utilise db.getSerieDao().countGroupedByGroupId()
     */
    public static ConcurrentHashMap<Long, Integer> rebuildSerieCache(long userId, long playlistId, AppDatabase db) {
        // Construit d'abord une map locale, puis remplace le cache global.
        ConcurrentHashMap<Long, Integer> serieRebuildTarget = new ConcurrentHashMap<>();

        if (userId <= 0L || playlistId <= 0L) {
            // Reset rapide si pas de contexte valide
            synchronized (serieCountsById) {
                serieCountsById.clear();
                serieCountAll = 0; // aucun si pas d'user/playlist
                serieCountUnwatched = 0; // aucun si pas d'user/playlist
                serieTotalCount = 0;
                serieCacheLoaded = false;
                serieDirty = false;
                return new ConcurrentHashMap<>(serieCountsById);
            }
        }

        // Charge les compteurs par groupe (ID Long -> COUNT)
        ArrayList<GroupCountRow> rows =
                db.getSerieDao().countGroupedByGroupId(userId, playlistId);
        // Each row holds the group id and its count; null or non-positive ids are logged and
        // skipped.
        for (GroupCountRow r : rows) {
            // Ajouter l'ID de groupe directement s'il est non null et positif
            if (r.groupId != null && r.groupId > 0) {
                serieRebuildTarget.put(r.groupId, r.count);
            } else {
                Log.w("MediaGroupCountCache", "rebuildSerieCache: Ignored null or invalid groupId (" + r.groupId + ") returned from DAO.");
            }
        }

        // Merge custom groups (type SERIE) into the counts
        try {
            // Custom SERIE groups overwrite DAO counts for the same id, as for films.
            ArrayList<GroupEntity> serieGroups = (ArrayList<GroupEntity>) db.getGroupDao().getGroupsByType(userId, "SERIE");
            for (GroupEntity g : serieGroups) {
                if (g == null || g.id <= 0) continue;
                int c = db.getCustomGroupEntryDao().countEntries(g.id);
                serieRebuildTarget.put(g.id, c);
            }
        } catch (Exception e) {
            Log.w("MediaGroupCountCache", "rebuildSerieCache: unable to merge custom groups", e);
        }

        // Charge les compteurs spéciaux
        int sCountAll = db.getSerieDao().countAll(userId, playlistId);
        int sCountUnwatched = db.getSerieDao().countUnwatched(userId, playlistId);

        int sTotalCount = serieRebuildTarget.values().stream().mapToInt(Integer::intValue).sum();

        // Synchronisation et mise à jour des compteurs
        synchronized (serieCountsById) {
            serieCountsById.putAll(serieRebuildTarget);
            serieCountsById.keySet().retainAll(serieRebuildTarget.keySet());

            serieCountAll = sCountAll;
            serieCountUnwatched = sCountUnwatched;
            serieTotalCount = sTotalCount;

            serieCacheLoaded = true;
            serieDirty = false;
            Log.d("MediaGroupCountCache", "Serie counts loaded (by ID): " + serieCountsById);
            return new ConcurrentHashMap<>(serieCountsById);
        }
    }
}
