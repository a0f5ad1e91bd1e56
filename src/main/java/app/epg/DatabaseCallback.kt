package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import p2.t_2
import v2.c_2

class DatabaseCallback : t_2() {
    override fun a(db: c_2) {
        super.a(db)
        // B runs both here and in b. A runs only here.
        AppDatabase.B(db)
        AppDatabase.A(db)

        Log.i("AppDatabase", "Base de donn\u00e9es cr\u00e9\u00e9e de z\u00e9ro (v12). Nouvelles tables ajout\u00e9es.")
    }
    
    override fun b(db: c_2) {
        try {
            // Configurer les pragmas SQLite
            app.background.F("PRAGMA journal_mode = WAL").close() // Write-Ahead Logging
            app.background.F("PRAGMA synchronous = NORMAL").close()
            // A negative cache_size is in KiB: 64000 KiB is about 64 MB.
            app.background.F("PRAGMA cache_size = -64000").close() // 64MB de cache
            app.background.F("PRAGMA temp_store = MEMORY").close() // Stocker les tables temporaires en m\u00e9moire
            // 268435456 bytes = 256 MiB (256 * 1024 * 1024).
            app.background.F("PRAGMA mmap_size = 268435456").close() // 256MB de mmap
            // busy_timeout is in milliseconds, so 5000 is 5 seconds.
            db.g("PRAGMA busy_timeout = 5000") // Timeout de 5 secondes
            
            AppDatabase.B(db)
            
            Log.d("AppDatabase", "\u2705 Optimisations SQLite activ\u00e9es (WAL, cache 64MB, mmap 256MB)")
        } catch (e: Exception) {
            Log.w("AppDatabase", "\u26a0\ufe0f Erreur lors de l'application des optimisations SQLite: ${e.message}")
        }
    }
}
