/*
 * Routes a click to one of fifteen behaviours chosen by kind: 0 to 13 each have their own branch,
 * and any other value falls to the film history branch. Each branch casts target, arg1 and arg2 to
 * the types it expects, then calls into the activity, fragment or adapter held in target. A kind
 * paired with the wrong arguments fails with a ClassCastException when the click happens, not when
 * the listener is built. Several branches close a dialog passed in arg2 once their work is done.
 */
package app.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Switch
import android.widget.Toast

import androidx.media3.exoplayer.audio.AudioCapabilities

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity

import app.adapters.FilmHistoryAdapter
import app.epg.ChannelListAdapter
import app.epg.ContentViewHolder2
import app.epg.ControlsHolder
import app.epg.FilmsAdapter
import app.epg.FilterOption
import app.epg.FilterSelectLambda
import app.epg.GroupAdapter
import app.epg.GroupPinRunnable
import app.epg.EpgLoader
import app.epg.RowBinding
import app.epg.ViewSlots
import app.remote.ColorButton
import app.remote.DpadKey

import java.util.concurrent.Executor

/**
 * All three slots and kind are vals, so an instance takes the same branch on every click.
 */
class ActionClickListener(
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val kind: Int,
) : View.OnClickListener {
    /**
     * v is used only by kinds 5 and 6, which need its context for the selector dialog, so a null
     * view crashes only those two branches.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as Activity
                val intent = arg1 as Intent
                activity.startActivity(intent)
                // The dialog arrives in a one-element array whose slot may still be null, in which
                // case the safe call skips the dismiss.
                val dialogRef = arg2 as Array<AlertDialog?>
                dialogRef[0]?.dismiss()
            }

            1 -> {
                val adapter = target as FilmsAdapter
                // The popup is closed before the picker opens. The handler must be a FilmsActivity
                // or the cast throws, and arg1 is passed on unchanged as the item.
                adapter.dismissPopup()
                val handler = adapter.itemKeyHandler
                if (handler != null) {
                    (handler as FilmsActivity).showGroupPicker(arg2 as View, arg1)
                }
            }

            2 -> {
                val adapter = target as EpgLoader
                val holder = arg1 as ContentViewHolder2
                Log.d("GlobalSearchAdapter", "OnClickListener attaché et appelé pour position ${holder.getAdapterPosition()}")
                // arg2 is forwarded unchanged, and the holder in arg1 is used only for the logged
                // position.
                adapter.handleItemClick(arg2)
            }

            3 -> {
                // interface-based callback from GroupAdapter
                val adapter = target as GroupAdapter
                val cb = adapter.selectionHandler
                // Nothing happens when the adapter has no selection handler.
                if (cb != null) {
                    val id = (arg1 as GroupEntity).getId()
                    val name = arg2 as String
                    val executor: Executor
                    val task: GroupPinRunnable
                    // Both action values run the same steps: store the group name on the activity,
                    // close the drawer and build a GroupPinRunnable for the activity's executor.
                    when (cb.action) {
                        2 -> {
                            val activity = cb.activity
                            activity.currentGroupOriginalName = name
                            activity.drawerLayout.close()
                            executor = activity.executor
                            task = GroupPinRunnable(activity, id, name)
                        }
                        else -> {
                            val activity = cb.activity
                            activity.currentGroupOriginalName = name
                            activity.drawerLayout.close()
                            executor = activity.executor
                            task = GroupPinRunnable(activity, id, name)
                        }
                    }
                    executor.execute(task)
                }
            }

            4 -> {
                val fragment = target as PreferencesFragment
                val sp = fragment.requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE)
                // The key is the prefix plus the code in arg1, so "fr" writes
                // postponed_language_fr = true, and apply() stores it without blocking the click.
                sp.edit().putBoolean("postponed_language_" + (arg1 as String), true).apply()
                val dialog = arg2 as androidx.appcompat.app.AlertDialog
                dialog.dismiss()
            }

            5 -> {
                val fragment = target as ProgramGuideFragment<*>
                val dayOptions = arg1 as ArrayList<FilterOption>
                // The current index is read once and used both as the dialog's preselection and as
                // input to FilterSelectLambda, whose last argument is 0 here and 1 in the
                // part-of-day branch.
                val selected = fragment.selectedDayIndex
                ProgramGuideFragment.showSelectorDialog(
                    v!!.context,
                    fragment.getString(R.string.programguide_day_selector_title),
                    dayOptions,
                    selected,
                    FilterSelectLambda(selected, fragment, arg2 as View, dayOptions, 0),
                )
            }

            6 -> {
                val fragment = target as ProgramGuideFragment<*>
                val partOptions = arg1 as List<FilterOption>
                val selected = fragment.selectedPartOfDay
                // The options are copied into a new ArrayList for the dialog, while the lambda
                // keeps the list it was given.
                ProgramGuideFragment.showSelectorDialog(
                    v!!.context,
                    fragment.getString(R.string.programguide_day_time_selector_title),
                    ArrayList(partOptions),
                    selected,
                    FilterSelectLambda(selected, fragment, arg2 as View, partOptions, 1),
                )
            }

            7 -> {
                val fragment = target as RemoteControlMappingFragment
                val holder = arg1 as ControlsHolder
                val btn = arg2 as ColorButton
                // Kinds 7 to 9 each hand the clicked button or key to the mapping fragment,
                // together with state taken from the row object in arg1.
                fragment.assignGeneralButton(holder.state, btn)
            }

            8 -> {
                val fragment = target as RemoteControlMappingFragment
                val slots = arg1 as ViewSlots
                val bar = arg2 as ColorButton
                fragment.assignEpgButton(slots.host, bar)
            }

            9 -> {
                val fragment = target as RemoteControlMappingFragment
                val binding = arg1 as RowBinding
                val key = arg2 as DpadKey
                fragment.assignKeyAction(binding.host, key)
            }

            10 -> {
                val activity = target as VideoPlayerActivity
                val checkbox = arg1 as Switch
                val s = checkbox.isChecked
                // Work is done only when the switch value differs from the current setting, and an
                // unchanged value just closes the dialog.
                if (s != activity.audioPassthroughEnabled) {
                    var audioCaps: AudioCapabilities? = null
                    var s2 = false
                    // Capabilities are read from the device again, and a failure leaves them null,
                    // which counts as unsupported.
                    try {
                        audioCaps = AudioCapabilities.getCapabilities(activity)
                    } catch (e: Exception) {
                        Log.w("VideoPlayerActivity", "Impossible de rafraîchir les capacités audio avant changement de passthrough", e)
                        audioCaps = null
                    }
                    activity.audioCapabilities = audioCaps
                    var supported = false
                    val caps = activity.audioCapabilities
                    if (caps != null) {
                        // Passthrough counts as supported as soon as any one listed encoding is
                        // supported, and an encoding whose check throws is skipped.
                        for (enc in VideoPlayerActivity.PASSTHROUGH_ENCODINGS) {
                            try {
                                if (caps.supportsEncoding(enc)) {
                                    supported = true
                                    break
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    s2 = supported
                    activity.passthroughSupported = s2
                    // For example, switching on while no listed encoding is supported shows the
                    // error, stores false and resets the button without restarting playback. Any
                    // other change is saved, clears the blocked flag and restarts the player.
                    if (s && !activity.passthroughSupported) {
                        Toast.makeText(activity, activity.getString(R.string.audio_passthrough_toggle_error), Toast.LENGTH_LONG).show()
                        PrefsProvider.getInstance(activity).setAudioPassthroughEnabled(false)
                        activity.audioPassthroughEnabled = false
                        activity.resetAudioSettingsButton()
                    } else {
                        PrefsProvider.getInstance(activity).setAudioPassthroughEnabled(s)
                        activity.audioPassthroughEnabled = s
                        activity.passthroughBlocked = false
                        activity.resetAudioSettingsButton()
                        Toast.makeText(activity, activity.getString(R.string.audio_passthrough_restart_notice), Toast.LENGTH_SHORT).show()
                        activity.restartPlayerAfterPassthroughChange()
                    }
                }
                val dialog = arg2 as androidx.appcompat.app.AlertDialog
                dialog.dismiss()
            }

            11 -> {
                val activity = target as VideoPlayerActivity_TV
                val checkbox = arg1 as Switch
                val s = checkbox.isChecked
                if (s != activity.audioPassthroughEnabled) {
                    // When audioPassthroughEnabled2 is already false and the switch is turned on,
                    // the capability refresh is skipped.
                    if (!activity.audioPassthroughEnabled2 && s) {
                        androidx.recyclerview.widget.j.t(activity, R.string.audio_passthrough_toggle_error, activity, 1)
                    } else {
                        var audioCaps: AudioCapabilities? = null
                        var s2 = false
                        try {
                            audioCaps = AudioCapabilities.getCapabilities(activity)
                        } catch (e: Exception) {
                            Log.w("VideoPlayerActivity_TV", "Impossible de rafraîchir les capacités audio avant changement de passthrough", e)
                            audioCaps = null
                        }
                        activity.audioCapabilities = audioCaps
                        var supported = false
                        val caps = activity.audioCapabilities
                        if (caps != null) {
                            for (enc in VideoPlayerActivity_TV.TRACK_TYPES) {
                                try {
                                    if (caps.supportsEncoding(enc)) {
                                        supported = true
                                        break
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        s2 = supported
                        // The support result is stored in audioPassthroughEnabled2, so it decides
                        // the shortcut above on the next toggle.
                        activity.audioPassthroughEnabled2 = s2
                        if (s && !activity.audioPassthroughEnabled2) {
                            Toast.makeText(activity, activity.getString(R.string.audio_passthrough_toggle_error), Toast.LENGTH_LONG).show()
                            PrefsProvider.getInstance(activity).setAudioPassthroughEnabled(false)
                            activity.audioPassthroughEnabled = false
                        } else {
                            PrefsProvider.getInstance(activity).setAudioPassthroughEnabled(s)
                            activity.audioPassthroughEnabled = s
                            Toast.makeText(activity, activity.getString(R.string.audio_passthrough_restart_notice), Toast.LENGTH_SHORT).show()
                            // Unlike kind 10, this branch does no settings-button reset, and a
                            // successful change calls retryPlayback.
                            activity.retryPlayback()
                        }
                    }
                }
                val dialog = arg2 as androidx.appcompat.app.AlertDialog
                dialog.dismiss()
            }

            12 -> {
                val activity = target as VideoPlayerActivity_TV
                val holder = arg1 as LongArray
                // The offset arrives as the first value of a one-element LongArray and is clamped
                // before use.
                val steps = holder[0]
                activity.audioOffsetPendingMs = VideoPlayerActivity_TV.clampOffset(steps)
                // Any queued audioOffsetRunnable is removed and the pending flag cleared, so that
                // delayed work cannot run after the immediate application below.
                activity.audioOffsetHandler.removeCallbacks(activity.audioOffsetRunnable)
                activity.audioOffsetPending = false
                activity.applyAudioOffset(activity.audioOffsetPendingMs)
                activity.updateAudioOffsetUi()
                val dialog = arg2 as androidx.appcompat.app.AlertDialog
                dialog.dismiss()
            }

            13 -> {
                val adapter = target as ChannelListAdapter
                val dialog = arg1 as Dialog
                // The dialog closes before the switch, and the adapter's host must be a
                // VideoPlayerActivity_TV or the cast throws.
                dialog.dismiss()
                val activity = adapter.host as VideoPlayerActivity_TV
                activity.switchToChannel(arg2 as ChaineTVEntity)
            }

            else -> {
                // Works like kind 1, but for FilmHistoryAdapter, whose selectionListener must be a
                // FilmsActivity.
                val adapter = target as FilmHistoryAdapter
                adapter.dismissPopup()
                val handler = adapter.selectionListener
                if (handler != null) {
                    (handler as FilmsActivity).showGroupPicker(arg2 as View, arg1)
                }
            }
        }
    }
}
