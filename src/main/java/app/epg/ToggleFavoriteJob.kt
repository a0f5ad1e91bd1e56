/*
 * Toggles a channel's favorite: isFavorite true removes the row and false inserts one. A matching
 * toast, a favorites count refresh and onFavoriteToggled then follow. DAO work runs on the
 * caller's dispatcher, and only the toasts and the callback switch to Main.
 */
package app.epg

import android.util.Log
import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.toggleFavoriteJob(
    channelId: Int,
    channelIdA: Long,
    channelIdB: Long,
    isFavorite: Boolean
) {
    // Set once the DAO change went through; the error toast is shown otherwise
    var updated = false
    try {
        val dao = database.getChaineFavoriteDao()
        if (isFavorite) dao.removeFavorite(
            channelId,
            channelIdA,
            channelIdB
        ) else dao.insertFavorite(
            ChaineFavoriteEntity(channelIdA, channelIdB, channelId)
        )
        val messageRes = if (isFavorite) R.string.favorite_removed else R.string.favorite_added
        updated = true
        withContext(Dispatchers.Main) { Toast.makeText(requireContext(), messageRes, Toast.LENGTH_SHORT).show() }
        // A failed count refresh is swallowed, so it cannot trigger the error toast after the
        // change has succeeded.
        try {
            GroupCountCache.refreshFavoritesCount(channelIdA, channelIdB, database)
        } catch (_: Exception) {
        }

        withContext(Dispatchers.Main) {
            onFavoriteToggled(isFavorite, channelIdA, channelIdB)
        }
    } catch (dbError: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur DAO favori pour channelId=$channelId", dbError)
        updated = false
    } finally {
        // Reached with updated false when the DAO call or any later step threw, which can happen
        // even after the success toast was shown.
        if (!updated) {
            withContext(Dispatchers.Main) { Toast.makeText(requireContext(), R.string.error_favorite_update, Toast.LENGTH_SHORT).show() }
        }
    }
}
