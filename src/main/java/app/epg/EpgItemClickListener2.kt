/*
 * Handles a click on a guide program by starting playback of its stream. If the fragment's player
 * is already playing, the URL goes to a playback action. Otherwise an intent carrying program,
 * channel and group details starts the TV player activity. The fragment's programs are refreshed
 * after every click, whether playback started, was skipped or failed.
 */
package app.epg

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import app.util.IptvUtils
import app.util.PlaybackDeviceQuirks
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import kotlin.jvm.internal.Ref

class EpgItemClickListener2(
    val urlRef: Ref.ObjectRef<String?>,
    val fragment: EpgFragment,
    val schedule: ProgramGuideSchedule?,
    val anchorView: View,
    val channelId: String?,
    val channelIndexRef: Ref.IntRef,
    val fallbackChannelId: Int?,
    val groupIdRef: Ref.LongRef,
    val groupNameRef: Ref.ObjectRef<String?>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            // Only null falls through to the next source: an empty URL in the reference stops the
            // chain and is rejected on the next line.
            val targetUrl = this.urlRef.element ?: this.fragment.lastUrl ?: this.fragment.fallbackUrl
            // Returning here still runs the finally block, so the guide is refreshed even when
            // nothing plays.
            if (targetUrl.isNullOrEmpty()) return

            // A playing player gets the URL through a playback action; otherwise the player activity is started
            val currentPlayer = this.fragment.player
            if (currentPlayer != null && currentPlayer.isPlaying) {
                IptvUtils.runPlaybackAction(
                    this.fragment.requireActivity(),
                    EpgPlaybackAction(this.fragment, this.schedule, targetUrl, 0),
                    targetUrl,
                )
                return
            }

            val intent =
                Intent(
                    this.fragment.requireContext(),
                    VideoPlayerActivity_TV::class.java
                )
            intent.putExtra("programTitle", this.schedule?.displayTitle?.toString() ?: "")
            // A program that is not a SimpleProgram makes this cast throw, and the catch below
            // logs it.
            intent.putExtra(
                "description",
                (schedule?.program as SimpleProgram?)?.description ?: ""
            )
            intent.putExtra("startTime", this.schedule?.startsAtMillis ?: 0L)
            intent.putExtra("endTime", this.schedule?.endsAtMillis ?: 0L)
            intent.putExtra("channelLogo", this.schedule?.channelLogoUrl)
            intent.putExtra("videoUrl", targetUrl)

            val channelNameView = anchorView.findViewById<TextView>(R.id.channel_name)
            // Without a channel_name view in the anchor, the localized unknown-channel text is
            // sent.
            intent.putExtra("channelName", channelNameView?.text ?: this.fragment.getString(R.string.text_chaine_inconnue))
            intent.putExtra("filmName", schedule?.displayTitle?.toString() ?: "")
            intent.putExtra("useExistingPlayer", false)
            intent.putExtra("position", 0L)

            intent.putExtra("channelId", channelId)
            // An index of -1 means unset, so the fallback id is sent instead: index 4 sends 4,
            // while index -1 with fallback 9 sends 9.
            intent.putExtra("actualChannelId", if (channelIndexRef.element != -1) channelIndexRef.element else fallbackChannelId!!)

            var currentGroupId = this.fragment.currentGroupId
            // Zero and negative group ids become -1, so 0 is sent as -1.
            if (currentGroupId <= 0L) currentGroupId = -1L
            // The context counts as custom only when the fragment says so and the normalised id is
            // positive.
            val isCustomGroupContext = this.fragment.isCurrentGroupCustom && (currentGroupId > 0L)
            // A custom group context or an unset group id falls back to the fragment's requested group
            var actualGroupId = if (isCustomGroupContext || groupIdRef.element == -1L) currentGroupId else groupIdRef.element
            intent.putExtra("actualGroupId", actualGroupId)
            intent.putExtra("currentGroup", groupNameRef.element ?: this.fragment.groupName)
            intent.putExtra("isCustomGroupContext", isCustomGroupContext)
            intent.putExtra("requestedGroupId", currentGroupId)
            intent.putExtra("requestedGroupIsCustom", isCustomGroupContext)

            if (PlaybackDeviceQuirks.needsSnapshotFallback(this.fragment.requireContext())) {
                intent.putExtra("extraSurfaceSwitchWorkaroundActive", true)
            }

            IptvUtils.launchPlayer(
                this.fragment.requireActivity(), intent, targetUrl
            )
        } catch (e: Exception) {
            // Exceptions are logged rather than rethrown, so the click handler returns normally.
            Log.e("EpgItemClickListener2", "Failed to start playback from guide click", e)
        } finally {
            this.fragment.refreshPrograms()
        }
    }
}
