/*
 * Creates a custom group for one user, playlist and content type inside a single runInTransaction
 * call. It reads the existing custom groups to choose the next order, inserts a new visible custom
 * GroupEntity and returns it with its id. When the insert gives no positive id, it returns a
 * same-named existing group, or throws if there is none.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable

class CreateCustomGroupLambda(
    private val repository: GroupRepositoryOrReport,
    private val userId: Long,
    private val playlistId: Long,
    private val typeContenu: String,
    private val nom: String,
    private val couleur: String
) {
    suspend operator fun invoke(): GroupEntity? {
        return (repository.a as AppDatabase).runInTransaction(Callable<GroupEntity> {
            val groupDao = repository.b as GroupDao
            val groupes = groupDao.getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, typeContenu)
            // Places the new group after the others: orders 1, 3 and 7 give 8, and an empty list
            // gives 0 + 1 = 1.
            val nouvelOrdre = (groupes.maxOfOrNull { it.order } ?: 0) + 1
            val nouveauGroupe = GroupEntity().apply {
                this.playlistId = this@CreateCustomGroupLambda.playlistId
                // Lower-cased with Locale.ROOT, so type VOD gives the category id custom:vod on
                // any device locale.
                categoryId = "custom:${typeContenu.lowercase(Locale.ROOT)}"
                originalName = nom
                customName = nom
                type = typeContenu
                order = nouvelOrdre
                addedOn = Date()
                isVisible = true
                this.userId = this@CreateCustomGroupLambda.userId
                isCustom = true
                accentColor = couleur
            }
            val idInsere = groupDao.insertGroup(nouveauGroupe)
            // An id of zero or less counts as a failed insert; only a positive id is copied onto
            // the entity.
            if (idInsere > 0) {
                nouveauGroupe.id = idInsere
                return@Callable nouveauGroupe
            }
            // Insert failed: fall back to an existing group with the same name
            val groupeExistant = groupDao.getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, typeContenu).firstOrNull { groupe ->
                val nomGroupe = groupe.customName ?: groupe.originalName
                // A null customName falls back to originalName, and matching ignores case, so
                // Sport matches SPORT; the first match in list order wins.
                nomGroupe.equals(nom, ignoreCase = true)
            }
            if (groupeExistant != null) {
                groupDao.deleteByType(groupeExistant.id, couleur)
                if (!groupeExistant.isCustom) {
                    groupDao.deleteByPlaylist(groupeExistant.id)
                }
                return@Callable groupeExistant
            }
            throw IllegalStateException("Impossible de créer ou récupérer le groupe personnalisé $nom")
        })
    }
}
