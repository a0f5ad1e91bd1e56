/*
 * Marks the favourite channels, reads their programmes for one date and shows them in the guide.
 * EpgChannelsUpdateCoroutine rebuilds the favourite map and queries the database on the IO
 * dispatcher. It then hands the channels and programmes to updateChannels. That function either
 * shows an empty guide with an error message or shows the channels with a success result. Both
 * paths finish loading with the start time read at entry and then clear fragment.isLoading.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.updateChannels(
    fragment: EpgFragment,
    channels: MutableList<MarkerInterface2>,
    date: LocalDate,
    programs: Map<Long?, List<EpgProgramEntity>>
) {
    // A detached fragment has no views or resources to update, so nothing is touched, not even
    // isLoading.
    if (!fragment.isAdded) return
    // Read once at entry, so that both finishLoading calls get the value this load started with.
    val loadStartTime = fragment.loadStartTime

    if (channels.isEmpty()) {
        fragment.showChannels(
            emptyList(),
            emptyMap(),
            date
        )
        EpgFragment.Companion.finishLoading(
            fragment,
            loadStartTime
        )
        when (fragment.viewMode) {
            DisplayState.EPG -> {
                fragment.showResult(
                    ErrorResult(
                        fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                    )
                )
            }

            DisplayState.GRID -> {
                // gridAdapter stays null until the grid is first shown (EpgViewToggle creates it),
                // so the grid is only cleared if it exists.
                fragment.gridAdapter?.updateData(
                    emptyList(),
                    emptyMap()
                )
                fragment.showResult(
                    ErrorResult(
                        fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                    )
                )
            }
        }

        fragment.isLoading = false
        return
    }

    fragment.showChannels(channels, programs, date)
    EpgFragment.Companion.finishLoading(
        fragment,
        loadStartTime
    )
    fragment.showResult(SuccessResult)
    // The time indicator is only drawn when the shown date equals today's date in the device's
    // zone.
    if (date == LocalDate.now()) {
        fragment.updateTimeIndicator(System.currentTimeMillis())
    }

    fragment.isLoading = false
}

/**
 * The favourite channels loaded by EpgFavoritesLoader, on the main thread: each is marked in
 * [favoriteIds], their programmes of [date] are read from the database, then the guide shows them
 * ([updateChannels]).
 */
suspend fun CoroutineScope.EpgChannelsUpdateCoroutine(
    fragment: EpgFragment,
    channels: List<SimpleChannel>,
    date: LocalDate,
    favoriteIds: MutableMap<String, Boolean>
) {
    // Cleared first, so that channels which are no longer favourites drop out; duplicate ids
    // collapse into one entry.
    favoriteIds.clear()
    channels.forEach { favoriteIds[it.id] = true }
    // Ids that don't parse as Int, such as "abc", are still marked and shown but get no programmes
    // from the query.
    val channelIds = channels.mapNotNull { it.id.toIntOrNull() }
    // The result's string keys become Long?; every non-numeric key maps to null, and mapKeys keeps
    // only the last of the colliding entries.
    val programs = withContext(Dispatchers.IO) {
        fragment.loadEpgFromDb(fragment.loadStartTime, channelIds, date, 0L, 0)
    }.mapKeys { it.key.toLongOrNull() }
    // Cleared before updateChannels, even when that call returns early for a detached fragment.
    fragment.isLoadingFavorites = false
    updateChannels(fragment, channels.toMutableList<MarkerInterface2>(), date, programs)
}
