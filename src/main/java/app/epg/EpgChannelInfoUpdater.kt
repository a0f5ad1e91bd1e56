/*
 * Fills the channel header for the selected schedule: the title with a group suffix, a logo loaded
 * through Glide from fallback sources, a one-time logo cache write on IO, and finally the schedule
 * progress. Views are touched directly, so update is expected on the main thread.
 */
package app.epg

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * channelRef is read each time it is used, so its current element at call time is what counts.
 */
internal class EpgChannelInfoUpdater(
    private val fragment: EpgFragment,
    private val channelRef: Ref.ObjectRef<ChaineTVEntity?>,
    private val titleView: TextView?,
    private val title: String,
    private val channelId: String,
    private val logoView: ImageView?,
    private val progressBar: ProgressBar,
    private val scheduleView: View,
    private val descriptionView: TextView,
) {
    suspend fun update() {
        // For example, title "News" with group "Info" gives "News • Info"; a null or empty group
        // leaves "News".
        val groupSuffix =
            if (!channelRef.element?.group.isNullOrEmpty()) " • ${channelRef.element?.group}" else ""
        val display = title + groupSuffix
        titleView?.text = display
        // The title view is hidden when the title is empty, even if a group suffix exists.
        titleView?.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE

        // Logo sources are tried in order: tvgName, then EpgPreloader's cached value for
        // channelId, then the selected schedule's logo URL. Only null triggers the last fallback,
        // so an empty cached string is kept.
        var logoUrl = channelRef.element?.tvgName
        if (logoUrl.isNullOrEmpty()) {
            logoUrl = EpgPreloader.getCachedChannel(channelId)

            if (logoUrl == null) {
                logoUrl = fragment.selectedSchedule?.channelLogoUrl
            }
        }

        if (logoUrl != null) {
            // logoView!! throws if a logo URL exists but the view is null.
            Glide
                .with(fragment.requireContext())
                .load(logoUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.programguide_icon_placeholder)
                .placeholder(R.drawable.programguide_icon_placeholder)
                .listener(
                    ImageVisibilityListener(logoView, 1),
                ).into(logoView!!)

            val combinedUrl = logoUrl
            val isCached = EpgPreloader.channelCache[channelId]
            // The URL is cached on IO only when channelCache has no entry for this channel.
            if (isCached == null) {
                withContext(Dispatchers.IO) {
                    cacheWriteCoroutine(
                        channelId,
                        combinedUrl,
                    )
                }
            }
        } else {
            logoView?.visibility = View.GONE
        }

        // selectedSchedule!! throws if no schedule is selected.
        fragment.selectedSchedule!!.let { fragment.showScheduleProgress(it, progressBar, scheduleView, descriptionView) }
    }
}
