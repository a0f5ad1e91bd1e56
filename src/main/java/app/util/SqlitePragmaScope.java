package app.util;

public final class SqlitePragmaScope implements AutoCloseable {

    public final v2.c_2 db;
    public final int prev_synchronous;
    public final int prev_temp_store;
    public final int prev_cache_size;

    public SqlitePragmaScope(v2.c_2 db,
                              int prev_sync, int prev_temp, int prev_cache) {
        this.db = db;
        this.prev_synchronous = prev_sync;
        this.prev_temp_store = prev_temp;
        this.prev_cache_size = prev_cache;
    }

    /** Applique les PRAGMA “perf” et retourne une scope qui les restaurera à la fermeture. */
    public static SqlitePragmaScope applyPerformancePragmas(v2.c_2 db) {
        // The current values are read before anything is changed, so close() can put them back.
        // Use this in try-with-resources.
        int prevSync  = IptvUtils.readPragma(db, "PRAGMA synchronous", 2); // défaut=2 (FULL)
        int prevTemp  = IptvUtils.readPragma(db, "PRAGMA temp_store",   0);
        int prevCache = IptvUtils.readPragma(db, "PRAGMA cache_size",   -2000); // défaut=-2000 (2 MB)

        // Until close, writes are not synced to disk.
        IptvUtils.execPragma(db, "PRAGMA synchronous = OFF");
        IptvUtils.execPragma(db, "PRAGMA temp_store = MEMORY"); // tables temporaires en RAM
        // A negative cache_size is counted in KiB, so -120000 means 120,000 KiB.
        IptvUtils.execPragma(db, "PRAGMA cache_size = -120000"); // ≈120 Mo

        return new SqlitePragmaScope(db, prevSync, prevTemp, prevCache);
    }

    @Override
    public void close() {
        // Restaure les valeurs précédentes
        IptvUtils.execPragma(db, "PRAGMA synchronous = " + prev_synchronous);
        IptvUtils.execPragma(db, "PRAGMA temp_store = " + prev_temp_store);
        IptvUtils.execPragma(db, "PRAGMA cache_size = " + prev_cache_size);
    }
}
