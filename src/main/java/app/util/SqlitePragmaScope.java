/*
 * Temporarily loosens SQLite durability and memory settings around heavy work.
 * applyPerformancePragmas saves the current synchronous, temp_store and cache_size values, then
 * sets them to OFF, MEMORY and about 120 MB. It returns a scope whose close writes the saved
 * values back. Open it in try-with-resources so the old settings come back even when the work
 * throws.
 */
package app.util;

public final class SqlitePragmaScope implements AutoCloseable {

    public final androidx.sqlite.db.SupportSQLiteDatabase db;
    public final int prev_synchronous;
    public final int prev_temp_store;
    public final int prev_cache_size;

    public SqlitePragmaScope(androidx.sqlite.db.SupportSQLiteDatabase db,
                              int prev_sync, int prev_temp, int prev_cache) {
        this.db = db;
        this.prev_synchronous = prev_sync;
        this.prev_temp_store = prev_temp;
        this.prev_cache_size = prev_cache;
    }

    /** Applique les PRAGMA “perf” et retourne une scope qui les restaurera à la fermeture. */
    public static SqlitePragmaScope applyPerformancePragmas(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The last argument is the value kept when the read gives nothing; 2 is FULL, and a
        // negative cache_size counts KiB, so -2000 means 2000 KiB.
        int prevSync  = IptvUtils.queryIntOrDefault(db, "PRAGMA synchronous", 2); // défaut=2 (FULL)
        int prevTemp  = IptvUtils.queryIntOrDefault(db, "PRAGMA temp_store",   0);
        int prevCache = IptvUtils.queryIntOrDefault(db, "PRAGMA cache_size",   -2000); // défaut=-2000 (2 MB)

        // Until close runs, a crash or power loss can lose or corrupt recent writes, because OFF
        // skips syncing to disk.
        IptvUtils.executeSilently(db, "PRAGMA synchronous = OFF");
        IptvUtils.executeSilently(db, "PRAGMA temp_store = MEMORY"); // tables temporaires en RAM
        IptvUtils.executeSilently(db, "PRAGMA cache_size = -120000"); // ≈120 Mo

        return new SqlitePragmaScope(db, prevSync, prevTemp, prevCache);
    }

    @Override
    public void close() {
        // Restaure les valeurs précédentes
        IptvUtils.executeSilently(db, "PRAGMA synchronous = " + prev_synchronous);
        IptvUtils.executeSilently(db, "PRAGMA temp_store = " + prev_temp_store);
        IptvUtils.executeSilently(db, "PRAGMA cache_size = " + prev_cache_size);
    }
}
