package androidx.media3.exoplayer.audio

import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.source.preload.PreCacheHelper
import androidx.recyclerview.widget.j

import com.google.firebase.firestore.core.FirestoreClient
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV

import app.epg.ChannelFavoritesManager
import app.epg.ManagementUiUpdater

/**
 * Runs one action chosen by kind. The target is cast to the type that branch expects, so a target
 * of the wrong type throws ClassCastException when the action runs.
 */
class UiActionRunnable(
    val kind: Int,
    val target: Any,
    val flag: Boolean,
) : Runnable {

    /** Shortcut for the indicator-visibility action. */
    constructor(view: View, flag: Boolean) : this(5, view, flag)

    override fun run() {
        when (kind) {
            0 -> {
                (target as AudioRendererEventListener.EventDispatcher).skipSilenceEnabledChanged(flag)
            }
            1 -> {
                // DownloadHelper hands this result to its own callback, which it keeps private;
                // the merged copy of that step can only record the outcome.
                Log.d("DownloadHelper", "Media prepared for ${target as DownloadHelper}, tracks info available: $flag")
            }
            2 -> {
                (target as PreCacheHelper).release(flag)
            }
            3 -> {
                (target as FirestoreClient).setIndexAutoCreationEnabled(flag)
            }
            4 -> {
                // Result of the favorites sync: success toast and refresh, or error toast,
                // skipped when the activity is going away.
                val cfm = target as ChannelFavoritesManager
                val activity = cfm.activity
                // Both checks are needed. An activity can be finishing before it is destroyed, and
                // in either state no toast is shown and no refresh happens.
                if (!activity.isFinishing() && !activity.isDestroyed) {
                    if (flag) {
                        j.t(activity, R.string.toast_tous_les_favoris_ont, activity, 0)
                        cfm.refresh(-1)
                    } else {
                        j.t(activity, R.string.toast_erreur_lors_de_la_alt, activity, 0)
                    }
                }
            }
            5 -> {
                // Hides the indicator view when the flag is false.
                val view = target as View
                // A true flag leaves the current visibility unchanged. This action never makes the
                // view visible.
                if (!flag) view.setVisibility(View.GONE)
            }
            6 -> {
                // Focuses the button of the first playlist row (or the footer button when
                // there is at most one item); otherwise falls back to the recycler itself.
                val activity = target as PlaylistManagementActivity
                val a = activity.adapter
                if (a != null) {
                    // Each branch returns as soon as a focusable button takes focus. Anything else
                    // falls through to the fallback below.
                    if (a.getItemCount() > 1) {
                        val vh = activity.playlistRecycler.findViewHolderForAdapterPosition(0)
                        if (vh != null) {
                            val it = vh.itemView.findViewById<View>(R.id.btnSetActive)
                            if (it != null && it.isFocusable()) {
                                it.requestFocus()
                                return
                            }
                        }
                    } else {
                        val vh = activity.playlistRecycler.findViewHolderForAdapterPosition(0)
                        if (vh != null) {
                            val it = vh.itemView.findViewById<View>(R.id.btnAddPlaylistFooter)
                            if (it != null && it.isFocusable()) {
                                it.requestFocus()
                                return
                            }
                        }
                    }
                    // This is reached only when no button took focus. A false flag posts the
                    // updater to run after the recycler's pending work; a true flag focuses the
                    // recycler at once. A null adapter does nothing.
                    if (!flag) {
                        activity.playlistRecycler.post(ManagementUiUpdater(activity, 1))
                    } else {
                        activity.playlistRecycler.requestFocus()
                    }
                }
            }
            7 -> {
                val fragment = target as ProgramGuideFragment<*>
                fragment.showContentSwitcher(flag)
            }
            8 -> {
                // Shows the "added to / removed from favorites" toast for the series.
                val activity = target as SerieDetailsActivity
                // The series name is joined to the resource text with no separator, so any spacing
                // must come from the resource itself.
                val res =
                    if (flag) "${activity.serie.title}${activity.getString(R.string.text_ajoutee_aux_favoris)}"
                    else "${activity.serie.title}${activity.getString(R.string.text_retiree_des_favoris)}"
                Toast.makeText(activity, res, Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Auto-framerate confirmation: stores the choice, marks the warning as shown
                // and applies the framerate right away when enabled.
                val activity = target as VideoPlayerActivity_TV
                activity.channelDataLoader.setAutoFramerateEnabled(flag)
                activity.channelDataLoader.preferences
                    .edit()
                    .putBoolean("framerate_warning_shown", true)
                    .apply()
                if (flag) {
                    activity.applyFramerateIfReady()
                }
                Log.i("VideoPlayerActivity_TV", "Auto-framerate ${if (flag) "activé" else "désactivé"}")
            }
        }
    }
}
