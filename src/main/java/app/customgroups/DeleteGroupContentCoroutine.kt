package app.customgroups

import app.cloudsync.CustomGroupSummary
import app.cloudsync.DeleteCustomGroupLambda
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Supprime le groupe personnalisé dans le dépôt.
 */
class DeleteGroupContentCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val groupName: CustomGroupSummary
) {
    /**
     * The cast checks only the function arity. Its parameter and result types are not checked at
     * runtime.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() {
        val realActivity = activity
         val groupSummary = groupName
        // Le corps du dépôt s'exécute sur le dispatcher IO.
        withContext(
            Dispatchers.IO,
            { DeleteCustomGroupLambda(realActivity.repository, groupSummary.group.id)() }
        )
    }
}
