/*
 * Loads a user by id in the caller's coroutine context and applies it through ProfileUpdater on
 * the Main thread. If anything throws an Exception, it logs it and shows the fragment's error
 * state through EpgErrorUpdater.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProfileLoader(
    private val fragment: EpgFragment,
    private val userId: Long,
) {

    suspend fun load() {
        try {
            val user = fragment.database.getUserDao().getUserById(userId)
            val f = fragment
            withContext(Dispatchers.Main) { ProfileUpdater(user, f).update() }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement des infos profil", e)
            val f = fragment
            // Reached also when the Main-thread profile update itself throws.
            withContext(Dispatchers.Main) { EpgErrorUpdater(f).update() }
        }
    }
}
