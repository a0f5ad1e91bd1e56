package app.epg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppStartTask {
    suspend fun run() {
        // Referencing the object forces its initialization
        EpgPreloader

        withContext(Dispatchers.IO) {
            // The cleanup runs on the IO dispatcher so it stays off the caller's thread.
            EpgCacheCleanup().run()
        }
    }
}
