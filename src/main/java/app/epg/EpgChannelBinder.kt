/*
 * Fills one channel row of the program guide. It sets a title with an optional group suffix, loads
 * a logo with Glide and then hands the schedule to the fragment to show program details. bind is a
 * suspend function because it may switch to the IO dispatcher to record the logo URL in
 * EpgPreloader's channel cache. The logo source is picked in a fixed order: the channel's tvgName,
 * then EpgPreloader's cached entry, then the schedule's channelLogoUrl.
 */
package app.epg

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgChannelBinder(
    private val channelRef: Ref.ObjectRef<ChaineTVEntity?>,
    private val titleView: TextView?,
    private val title: String,
    private val channelId: String,
    private val channelInfo: ProgramGuideSchedule,
    private val fragment: EpgFragment,
    private val logoView: ImageView?,
    private val progressBar: ProgressBar,
    private val contentView: View,
    private val descriptionView: TextView
) {
    /**
     * The steps run in order: title, then logo, then program info. The views are touched before
     * any dispatcher switch, so the caller's context must be allowed to update Android views.
     */
    suspend fun bind() {

        // ===============================
        // 1️⃣ Title
        // ===============================

        val groupName = channelRef.element?.group
            ?.takeIf { it.isNotEmpty() }
            ?.let { " • ${channelRef.element?.group}" }
            ?: ""

        // For title "News" and group "Sports" this gives "News • Sports". A null or empty group
        // adds nothing.
        titleView?.text = title + groupName
        // The view is hidden when the title is empty, even if a group suffix exists.
        titleView?.isVisible = title.isNotEmpty()

        // ===============================
        // 2️⃣ Logo loading
        // ===============================

        val logoUrl = channelRef.element?.tvgName
            ?.takeIf { it.isNotEmpty() }
            ?: EpgPreloader
                .getCachedChannel(channelId)
                ?: channelInfo.channelLogoUrl

        // logoUrl is null only when all three sources yield null. An empty tvgName falls through
        // to the cache lookup.
        if (logoUrl != null) {

            Glide.with(fragment.requireContext())
                .load(logoUrl)
                .diskCacheStrategy(
                    DiskCacheStrategy.ALL
                )
                .placeholder(R.drawable.programguide_icon_placeholder)
                .error(R.drawable.programguide_icon_placeholder)
                .listener(
                    ImageVisibilityListener(
                        logoView,
                        0
                    )
                )
                .into(logoView!!)

            // Save the logo in the channel cache, keyed by channel id

            if (
                EpgPreloader
                    .channelCache[channelId] == null
            ) {

                // The write runs only when channelCache has no entry for this id, so existing
                // entries are kept. bind suspends until the write finishes, so showProgramInfo
                // runs after it.
                withContext(Dispatchers.IO) {

                    cacheWriteCoroutine(
                        channelId,
                        logoUrl
                    )
                }
            }

        } else {

            // With no logo source at all, the logo view is removed from layout.
            logoView?.visibility = View.GONE
        }

        // ===============================
        // 3️⃣ Program / Description
        // ===============================

        fragment.showProgramInfo(
            channelInfo,
            progressBar,
            contentView,
            descriptionView
        )
    }
}
