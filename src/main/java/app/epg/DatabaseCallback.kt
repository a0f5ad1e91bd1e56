package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class DatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        // optimize runs both here and in onOpen. applyMigration runs only here.
        AppDatabase.optimize(db)
        AppDatabase.applyMigration(db)

        Log.i("AppDatabase", "Base de donn\u00e9es cr\u00e9\u00e9e de z\u00e9ro (v12). Nouvelles tables ajout\u00e9es.")
    }
    
    override fun onOpen(db: SupportSQLiteDatabase) {
        try {
            // Configurer les pragmas SQLite
            db.query("PRAGMA journal_mode = WAL").close() // Write-Ahead Logging
            db.query("PRAGMA synchronous = NORMAL").close()
            // A negative cache_size is in KiB: 64000 KiB is about 64 MB.
            db.query("PRAGMA cache_size = -64000").close() // 64MB de cache
            db.query("PRAGMA temp_store = MEMORY").close() // Stocker les tables temporaires en m\u00e9moire
            // 268435456 bytes = 256 MiB (256 * 1024 * 1024).
            db.query("PRAGMA mmap_size = 268435456").close() // 256MB de mmap
            // busy_timeout is in milliseconds, so 5000 is 5 seconds.
            db.query("PRAGMA busy_timeout = 5000").close() // Timeout de 5 secondes
            
            AppDatabase.optimize(db)
            
            Log.d("AppDatabase", "\u2705 Optimisations SQLite activ\u00e9es (WAL, cache 64MB, mmap 256MB)")
        } catch (e: Exception) {
            Log.w("AppDatabase", "\u26a0\ufe0f Erreur lors de l'application des optimisations SQLite: ${e.message}")
        }
    }
}
