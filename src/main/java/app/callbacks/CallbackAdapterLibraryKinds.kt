package app.callbacks
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingBufferQueue
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.functions.PublisherStream
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.LoginActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.ProfileSelectionActivity
import app.epg.EpgCallbackHandler
import app.epg.EpgCountsLambda
import app.epg.EpgLoader
import app.epg.FactoryLambda
import app.epg.ManagementUiUpdater
import app.mapping.MappingFunction
import app.reactive.ReactiveCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.session.SessionManager2
import app.state.UpdateState
import app.util.DebugLog
import app.background.ViewModelTask

/**
 * Library kinds of CallbackAdapter, a second declaration of app.callbacks.CallbackAdapter that stays
 * out of the build: R8 merged these library lambdas into the class (media3's SubtitleExtractor cue
 * consumer, FragmentedMp4Extractor's reordering output, DefaultTrackSelector's track-info factory,
 * FLAC's seek timestamp converter, BottomSheetDragHandleView's click, firebase-sessions' event
 * mapping). They call package-private or internal members of those libraries, which hold and run
 * these steps themselves; no code of the app creates these kinds. The build compiles CallbackAdapter.kt.
 */
class CallbackAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : OnSuccessListener<Any?>, ListenerSet.IterationFinishedEvent<Any?>, AsyncFunction<Any?, Any?>,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>, TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    BinarySearchSeeker.SeekTimestampConverter, ReorderingBufferQueue.OutputConsumer, Consumer<Any?>,
    Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, OnCompleteListener<Any?>,
    SuccessContinuation<Any?, Any?>, MappingFunction, ActivityResultCallback<Any?>, ReactiveCallback, UpdateState {
    override fun map(value: Any?): Any? {
        when (kind) {
            // Only kind 19 maps through EventGDTLogger. Every other kind expects an
            // EpgCountsLambda target.
            19 -> return EventGDTLogger.a(target as EventGDTLogger, value as SessionEvent)
            else -> return (target as EpgCountsLambda).invoke(value)
        }
    }

    override fun accept(p0: Any?) {
        when (kind) {
            // Kinds 10, 11, 23 and 24 each expect their own target type. Any other kind treats
            // target as EpgLoader and shows an error toast.
            10 -> SubtitleExtractor.a(target as SubtitleExtractor, p0 as CuesWithTiming)
            11 -> (target as Consumer<CuesWithTiming>).accept(p0 as CuesWithTiming)
            23 -> (target as EpgCallbackHandler).invoke(p0)
            24 -> (target as FactoryLambda).invoke(p0)
            else -> {
                // The toast uses the loader's context for both the resource lookup and the
                // display.
                val context: Context = (target as EpgLoader).context
                Toast.makeText(context, context.getString(R.string.toast_erreur_lors_de_la_recherche_de_la_chaine), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onClick(p0: View): Boolean {
        // Returning false when f is unset reports the click as not handled, and the sheet state is
        // left alone.
        return if (!(target as BottomSheetDragHandleView).f) false else {
            val bottomSheetBehavior = target.d
            val bottomSheetState = bottomSheetBehavior.O
            // From STATE_COLLAPSED or STATE_EXPANDED, the flag b picks either the opposite end
            // state or STATE_HALF_EXPANDED.
            val bottomSheetStateTarget = if (bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                if (bottomSheetBehavior.b) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_HALF_EXPANDED
            } else if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                if (bottomSheetBehavior.b) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_HALF_EXPANDED
            } else {
                // Any other state, such as STATE_HALF_EXPANDED or a settling state, takes its
                // direction from target.j.
                if (target.j) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
            }
            bottomSheetBehavior.K(bottomSheetStateTarget)
            true
        }
    }

    override fun consume(p0: Long, p1: ParsableByteArray) =
        FragmentedMp4Extractor.c(target as FragmentedMp4Extractor, p0, p1)

    override fun create(rendererIndex: Int, trackGroup: TrackGroup, formatSupports: IntArray): List<Nothing> =
        DefaultTrackSelector.b(target as DefaultTrackSelector.Parameters, rendererIndex, trackGroup, formatSupports)


    /**
     * The seeker gets a sample number, not a time in microseconds. For example, at 44100 Hz a
     * timeUs of 1_000_000 maps to sample 44100.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long =
        (target as FlacStreamMetadata).getSampleNumber(timeUs)
}
