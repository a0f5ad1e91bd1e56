/*
 * Saves a one-time reminder for a guide entry when it is clicked, unless the program has already
 * started, and hides the details panel either way.
 */
package app.epg

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReminderClickListener(
    val fragment: EpgFragment,
    val userId: Long,
    val schedule: ProgramGuideSchedule
) : View.OnClickListener {
    override fun onClick(v: View) {
        val item = schedule
        val context = fragment

        // A start time equal to now counts as past; the toast needs an attached fragment, since
        // requireContext throws otherwise.
        if (item.startsAtMillis <= System.currentTimeMillis()) {
            if (context.isAdded && context.context != null) {
                Toast.makeText(context.requireContext(), R.string.error_reminder_past_program, Toast.LENGTH_SHORT).show()
            }
        } else {
            val reminder = ReminderEntity().apply {
                userId = this@ReminderClickListener.userId
                contentType = "LIVE"
                // Falls back to the schedule id as text when there is no channel id.
                contentId = (item.program as SimpleProgram?)?.channel?.channelId ?: item.id.toString()
                title = item.displayTitle ?: "Programme TV"

                val scheduledInstant = org.threeten.bp.Instant.ofEpochMilli(item.startsAtMillis)
                val zoneId = context.zoneId
                // The time is stored as a local date-time in the fragment's zone, so it carries no
                // zone itself.
                scheduledAt = org.threeten.bp.ZonedDateTime.ofInstant(scheduledInstant, zoneId).toLocalDateTime()

                note = "Début de : ${item.displayTitle}"
                isActive = true
                isRecurring = false
            }

            // Runs on the IO dispatcher in the view's lifecycle scope, so the work stops if the
            // view is destroyed.
            context.viewLifecycleOwner.lifecycleScope.launch(
                Dispatchers.IO,
                block = { ReminderSaveCoroutine(context, reminder, item) }
            )
        }
        context.hideProgramDetails()
    }
}
