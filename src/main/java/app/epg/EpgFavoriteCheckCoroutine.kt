/*
 * Asks the favourite DAO whether the selected channel is a favourite for the account and playlist;
 * any thrown failure is logged and turned into null.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

internal suspend fun EpgFragment.checkFavorite(
    accountId: Long,
    playlistId: Long,
    selection: EpgSelection
): Boolean? {
    return runCatching {
        database.getChaineFavoriteDao()
            .isFavorite(selection.channelId, accountId, playlistId)
    }.onFailure { error ->
        Log.e("com.albevo.wave_iptv.EpgFragment", "performEpgAddFavorite: unable to resolve favorite state", error)
    }.getOrNull()
}
