/*
 * Handles a click in one of several dialogs. The variant value chooses the behavior and how first,
 * second and third are cast, so a mismatched pairing throws ClassCastException at click time.
 * Variant 1 saves a watched threshold and updates its label, and variant 2 switches the audio
 * track and saves the choice. Variant 0 saves the auto-update time and may reschedule, and any
 * other variant renames a custom group. In each case `which` indexes lists built with the dialog,
 * so those lists must follow the dialog's item order.
 */
package app.epg

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.util.Log
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import app.cloudsync.CustomGroupSummary
import app.customgroups.RenameGroupAction
import app.util.IptvUtils
import com.google.android.material.textfield.TextInputEditText
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.launch
import java.util.Locale

class DialogClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val variant: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (variant) {
            1 -> {
                val sliderValues = second as IntArray
                // The array in second must hold one value per dialog item, in item order.
                val actualValue = sliderValues[which]

                val prefs = (first as PreferencesFragment)
                    .requireContext()
                    .applicationContext
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

                // Only the first four known thresholds are accepted, otherwise 95 %
                val thresholds = IptvUtils.watchedThresholds
                val mappedThreshold = thresholds.take(4).firstOrNull { it == actualValue } ?: 95

                prefs.edit().putInt("watched_movies_threshold_percent", mappedThreshold).apply()

                (third as TextView).text = String.format(Locale.getDefault(), "%d%%", actualValue)
                dialog.dismiss()
            }

            2 -> {
                val formatsAndTrackGroups = third as ArrayList<*> // Libellés des pistes
                val trackOptions = second as ArrayList<*>         // Liste des paires Format/TrackGroup
                val playerActivity = first as VideoPlayerActivity

                // Récupération propre de l'objet trackChoice
                val trackChoice = trackOptions[which] as androidx.core.util.Pair<*, *>
                // Either half of the pair may be null; a null format skips the change with no
                // message.
                val selectedFormat = trackChoice.first as Format?
                val trackGroup = trackChoice.second as Tracks.Group?

                if (selectedFormat != null && playerActivity.trackSelector != null) {
                    try {
                        Log.d("VideoPlayerActivity", "Format audio sélectionné: ${selectedFormat.channelCount} canaux, ${selectedFormat.sampleMimeType}, ${selectedFormat.sampleRate}Hz")

                        // Trouver l'index exact de la piste
                        var trackIndex = 0
                        // A null group makes trackGroup!! throw, and the catch turns that into the
                        // error toast. If no format in the group matches, trackIndex stays 0, the
                        // group's first track.
                        for (i in 0 until trackGroup!!.length) {
                            if (trackGroup.getTrackFormat(i) == selectedFormat) {
                                trackIndex = i
                                break
                            }
                        }

                        val override = TrackSelectionOverride(trackGroup.mediaTrackGroup, trackIndex)
                        // Starts from the player's current parameters so other settings are kept,
                        // and replaces any audio override with the new one.
                        val newParameters = playerActivity.player.trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                            .setOverrideForType(override)
                            .build()

                        playerActivity.player.trackSelectionParameters = newParameters
                        // The label comes from third at the same index as the chosen pair.
                        Toast.makeText(playerActivity, String.format(playerActivity.getString(R.string.toast_piste_audio_changee), formatsAndTrackGroups[which]), Toast.LENGTH_SHORT).show()

                        // Sauvegarde
                        if (playerActivity.filmId > 0) {
                            // A positive filmId keys the saved choice by film; otherwise the
                            // current episode id is used, and nothing is saved when that is null
                            // too.
                            playerActivity.saveAudioPrefs(selectedFormat, playerActivity.filmId.toString())
                        } else {
                            playerActivity.currentEpisodeId?.let { playerActivity.saveAudioPrefs(selectedFormat, it) }
                        }
                    } catch (e: Exception) {
                        Toast.makeText(playerActivity, playerActivity.getString(R.string.toast_erreur_lors_du_changement_de_piste_audio), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            0 -> {
                val fragment = first as PlaylistSettingsFragment
                val context = second as TimePicker
                val prefs = third as SharedPreferences
                val hour = context.hour
                val minute = context.minute
                prefs.edit().putInt("auto_update_hour", hour).putInt("auto_update_minute", minute).apply()
                fragment.showAutoUpdateTime(hour, minute)
                // The time is saved and shown in every case, but rescheduling happens only when
                // the switch exists and is on; autoUpdatePending is set before
                // scheduleAutoUpdate(true) runs.
                if (fragment.autoUpdateSwitch != null && fragment.autoUpdateSwitch!!.isChecked) {
                    fragment.autoUpdatePending = true
                    fragment.scheduleAutoUpdate(true)
                }
            }

            else -> {
                val activity = second as CustomGroupManagementActivity
                val context = first as TextInputEditText
                val content = third as CustomGroupSummary
                // Null or whitespace-only input becomes empty, and then no rename is launched.
                val newName = context.text?.toString()?.trim().orEmpty()
                if (newName.isNotEmpty()) {
                    // The rename runs in the activity's lifecycleScope, so it is cancelled if the
                    // activity is destroyed first.
                    activity.lifecycleScope.launch { RenameGroupAction(activity, content, newName)() }
                }
            }
        }
    }
}
