/*
 * Opens the program details dialog for a guide entry, after looking up the channel row to get its
 * real timeshift flag and logo. The lookup runs on Dispatchers.IO only when there is an active
 * user, an active playlist and a numeric streamId. Otherwise, or when no row is found, the values
 * held in the Ref objects are used. The dialog is shown on the child fragment manager. An
 * IllegalStateException from showing it is logged and turned into a short toast.
 */
package app.epg

import android.util.Log
import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Gère l'ouverture du dialogue de détails du programme
 */
class ProgramDetailsAction(
    private val fragment: EpgFragment,
    private val streamId: String,
    private val timeshiftFlag: Ref.BooleanRef,
    private val urlRef: Ref.ObjectRef<String?>,
    private val details: ProgramGuideSchedule,
    private val startTime: Long,
    private val endTime: Long,
    private val isTimeshift: Boolean
) {
    suspend fun handleDetailsAction() {
        // Récupérer l'entité ChaineTVEntity complète pour avoir accès à la vraie valeur de tvArchive
        val userId = fragment.sessionManager.activeUserId
        val playlistId = fragment.sessionManager.activePlaylistId
        // -1 means there is no active user or playlist. A streamId such as "12a" fails toIntOrNull
        // and skips the query.
        val chaineEntity: ChaineTVEntity? =
            if (userId != -1L && playlistId != -1L && streamId.toIntOrNull() != null) {
                withContext(Dispatchers.IO) {
                    fragment.database.getChaineTvDao().findFirstById(streamId.toInt(), playlistId, userId)
                }
            } else {
                null
            }

        val isActuallyTimeshift: Boolean
        val currentLogoUrl: String?
        if (chaineEntity != null) {
            // The stored row's hasTimeshift() decides timeshift, in place of the flag passed in.
            isActuallyTimeshift = chaineEntity.hasTimeshift()
            currentLogoUrl = chaineEntity.logoUrl
        } else {
            // Repli sur les valeurs initiales si l'entité n'est pas trouvée
            Log.w("com.albevo.wave_iptv.EpgFragment", "handleDetailsAction - Impossible de récupérer ChaineTVEntity pour streamId $streamId. Utilisation des valeurs initiales (probablement incorrectes pour timeshift).")
            // The fallback reads the Ref holders at this moment, so it sees whatever value the
            // caller last stored in them.
            isActuallyTimeshift = timeshiftFlag.element
            currentLogoUrl = urlRef.element
        }

        // Nom de la chaîne du programme, sinon celui de la base
        val channelNameForDialog = (details.program as SimpleProgram?)?.channelName ?: chaineEntity?.tvgName

        // Vérification avant l'interaction UI
        if (fragment.isAdded && fragment.childFragmentManager != null) {
            try {
                // isActuallyTimeshift fills both of the last two arguments, while isTimeshift is
                // passed from the constructor unchanged.
                com.albevo.wave_iptv.fragments.ProgramDetailsDialogFragment.newInstance(
                    details.displayTitle,
                    (details.program as SimpleProgram?)?.description,
                    startTime,
                    endTime,
                    channelNameForDialog,
                    details.videoUrl,
                    streamId,
                    currentLogoUrl,
                    isTimeshift,
                    isActuallyTimeshift,
                    isActuallyTimeshift
                ).show(fragment.childFragmentManager, "ProgramDetailsDialog")
            } catch (e: IllegalStateException) {
                // Dialog failures are caught here, so the coroutine ends normally instead of
                // propagating the exception.
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'affichage du dialogue (depuis coroutine)", e)
                Toast.makeText(
                    fragment.context,
                    fragment.getString(R.string.toast_impossible_dafficher_les_details_pour_le_moment),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // When the fragment is not added, no dialog is shown and only a warning is logged.
            Log.w("com.albevo.wave_iptv.EpgFragment", "handleDetailsAction - Fragment non attaché ou childFragmentManager null au moment d'afficher le dialogue depuis la coroutine.")
        }
    }
}
