package app.epg

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

/** Acteur de l'échec du chargement des favoris : libère le verrou & publie l'erreur. */
class FavoritesErrorCoroutine(
    val fragment: EpgFragment,
    val error: Exception
) {
    fun run() {
        // Lock is released before publishing so another load can start; an exception without a
        // message gets the generic string.
        fragment.isLoadingFavorites = false
        val message = error.message ?: fragment.getString(R.string.error_erreur_chargement_favoris)
        fragment.showResult(ErrorMessage(message))
    }
}
