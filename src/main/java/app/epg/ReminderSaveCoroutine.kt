package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the reminder and shows exactly one toast, for success or for failure.
 */
internal suspend fun ReminderSaveCoroutine(
    fragment: EpgFragment,
    reminderEntity: ReminderEntity,
    program: ProgramGuideSchedule
) {
    var saved = false
    var failureShown = false
    try {
        fragment.database.getReminderDao().saveReminder(reminderEntity)
        saved = true
        withContext(Dispatchers.Main) { ReminderSuccessToast(fragment).show() }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur DAO rappel pour programId=${program.id}", e)
        failureShown = true
        withContext(Dispatchers.Main) { reminderToastAction(fragment) }
    } finally {
        // Reached only when saveReminder throws a Throwable that is not an Exception, because
        // every other path sets a flag first.
        if (!saved && !failureShown) {
            // report the failure when the reminder was not stored and nothing was shown yet
            withContext(Dispatchers.Main) { reminderToastAction(fragment) }
        }
    }
}
