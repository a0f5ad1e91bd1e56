/*
 * Implements many callback interfaces from Play services tasks, Firebase, Guava, Media3 and
 * AndroidX activity results, and sends each call to the object held in target after casting it to
 * the type that callback expects. Where several callers share one interface method, the integer
 * kind picks the branch, so each instance must be built with a target whose type matches the
 * branch its kind selects, or the cast throws ClassCastException. The activity-result branches
 * read result codes and extras, update session or list state, and then finish or refresh the
 * target activity. The only state is the two constructor values, and nothing in the class changes
 * them.
 */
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.session.SessionManager2
import app.util.DebugLog
import programs.ProgramActionListener
import app.background.ProfileLoadTask as ViewModelTask

// Shared callback that forwards to `target`; `kind` selects the handler where several callbacks share a method.
class CallbackAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : OnSuccessListener<Any?>, ListenerSet.IterationFinishedEvent<Any>, AsyncFunction<Any?, Any?>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    // Kind 9 is the EPG guide rows' listener: FocusChangeHandler 8 reads its target, the EPGGuideActivity.
    ProgramActionListener,
    Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, OnCompleteListener<Any?>,
    SuccessContinuation<Any?, Any?>, ActivityResultCallback<Any?> {

    /**
     * Ignores input and returns target itself, so the chained step resolves to whatever future was
     * given at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?): ListenableFuture<Any?> =
        target as ListenableFuture<Any?>

    /**
     * Ignores result and wraps target in an already-completed task, so target must be a
     * ConfigFetchHandler.FetchResponse.
     */
    override fun then(result: Any?): Task<Any?> =
        Tasks.forResult(target as ConfigFetchHandler.FetchResponse)

    /**
     * The finished task's outcome is never read: kind 15 commits the Transaction in target, and
     * any other kind activates the default FirebaseRemoteConfig instance, so every kind but 15
     * behaves the same.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            15 -> return (target as Transaction).commit()
            else -> return FirebaseRemoteConfig.getInstance().activate()
        }
    }

    /**
     * Uses neither target nor kind: every request gets a RandomTrackSelection over the
     * definition's group, tracks and type, driven by a new unseeded java.util.Random.
     */
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection =
        RandomTrackSelection(definition.group, definition.tracks, definition.type, java.util.Random())

    /**
     * Passes the now-available Provider on: kind 12 goes to the app-check provider, kind 13 to the
     * auth provider, and every other kind to FirebaseAuthCredentialsProvider.
     */
    override fun handle(p0: Provider<Any?>) {
        when (kind) {
            12 -> (target as AndroidAppCheckTokenProvider).onProviderAvailable(p0)
            13 -> (target as AndroidAuthTokenProvider).onProviderAvailable(p0)
            else -> (target as FirebaseAuthCredentialsProvider).onProviderAvailable(p0)
        }
    }

    /**
     * Each listener in the set is cast to Player.Listener and receives onEvents, with target as
     * the player and the raw flags wrapped as Player.Events.
     */
    override fun invoke(listener: Any, eventFlags: FlagSet) =
        (listener as Player.Listener).onEvents(target as SimpleBasePlayer, Player.Events(eventFlags))

    /**
     * Kind 20 serves AddEditProfileActivity, kind 27 PlaylistManagementActivity, and any other
     * kind ProfileSelectionActivity; in every branch p0 must be an ActivityResult.
     */
    override fun onActivityResult(p0: Any?) {
        when (kind) {
            20 -> {
                val result = p0 as ActivityResult
                val activity = target as AddEditProfileActivity
                DebugLog.appendAndLog(StringBuilder("getString(R.string.log_retour_de_m3uloadingactivity_avec_code) "), result.resultCode, "AddEditProfileAct")
                // The id and name stay at -1 and null unless the result is OK and carries data.
                // getLongExtra also gives -1 when the extra is absent, so the later -1 checks
                // cover both cases.
                val newPlaylistId: Long
                val newPlaylistName: String?
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    newPlaylistId = result.data!!.getLongExtra("new_playlist_id", -1L)
                    newPlaylistName = result.data!!.getStringExtra("new_playlist_name")
                    Log.d("AddEditProfileAct", "Résultat OK initial: playlistId=$newPlaylistId, playlistName=$newPlaylistName")
                } else {
                    newPlaylistId = -1L
                    newPlaylistName = null
                }
                // A pendingProfileId other than -1 means a profile is waiting on this playlist
                // result. This branch finishes the activity in all three of its outcomes.
                if (activity.pendingProfileId != -1L) {
                    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                        // For example, an OK result with new_playlist_id 42 makes pendingProfileId
                        // the active user with playlist 42 in the session, shows the success
                        // toast, and finishes with RESULT_OK.
                        if (newPlaylistId != -1L) {
                            SessionManager2.getInstance(activity).setActiveUserAndPlaylist(activity.pendingProfileId, newPlaylistId)
                            val profileName = if (activity.profileNameInput.text != null) activity.profileNameInput.text.toString() else ""
                            // A missing or empty playlist name falls back to the toast that names
                            // only the profile. A null input text gives an empty profile name.
                            val toastMessage = if (newPlaylistName != null && !newPlaylistName.isEmpty()) {
                                activity.getString(R.string.toast_profile_and_playlist_created_success, profileName, newPlaylistName)
                            } else {
                                activity.getString(R.string.toast_profile_created_success, profileName)
                            }
                            Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show()
                            Log.i("AddEditProfileAct", "Ajout Profil+Playlist terminé. Session MAJ. Fermeture AddEditProfileActivity.")
                            activity.cleanUp()
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        } else {
                            // An OK result without a usable playlist id shows the failure toast,
                            // queues ViewModelTask for the pending profile on the view model's
                            // executor, and finishes with RESULT_CANCELED.
                            Toast.makeText(activity, activity.getString(R.string.toast_profile_created_playlist_failed), Toast.LENGTH_LONG).show()
                            val viewModel = activity.viewModel
                            val profileId = activity.pendingProfileId
                            val task = ViewModelTask(viewModel, profileId, 1)
                            viewModel.executor.execute(task)
                            activity.cleanUp()
                            activity.setResult(Activity.RESULT_CANCELED)
                            activity.finish()
                        }
                    } else {
                        // A cancelled or data-less result takes the same path as a missing id.
                        // Only the toast text differs.
                        Toast.makeText(activity, activity.getString(R.string.toast_playlist_add_cancelled), Toast.LENGTH_LONG).show()
                        val viewModel = activity.viewModel
                        val profileId = activity.pendingProfileId
                        val task = ViewModelTask(viewModel, profileId, 1)
                        viewModel.executor.execute(task)
                        activity.cleanUp()
                        activity.setResult(Activity.RESULT_CANCELED)
                        activity.finish()
                    }
                    // finish() does not end this method, so the reset still runs. A later result
                    // then sees no pending profile.
                    activity.pendingProfileId = -1L
                } else {
                    // With no pending profile, the result code is passed through as OK or CANCELED
                    // before cleanup and finish.
                    if (result.resultCode == Activity.RESULT_OK) {
                        activity.setResult(Activity.RESULT_OK)
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED)
                    }
                    activity.cleanUp()
                    activity.finish()
                }
                return
            }
            27 -> {
                val result = p0 as ActivityResult
                val activity = target as PlaylistManagementActivity
                DebugLog.appendAndLog(StringBuilder("Retour d'activité avec resultCode: "), result.resultCode, "PlaylistMgmtAct")
                // Both outcomes refresh the playlists with true and clear the loading state. They
                // differ only in the value given to the posted ManagementUiUpdater: 4 on success,
                // 0 otherwise.
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    // The new playlist's id and name are only logged here; the list refresh below
                    // runs whether or not the extra is present.
                    if (data != null && data.hasExtra("new_playlist_id")) {
                        Log.d("PlaylistMgmtAct", "Nouvelle playlist ajoutée: ID=" + data.getLongExtra("new_playlist_id", -1L) + ", Name=" + data.getStringExtra("new_playlist_name"))
                    }
                    Log.d("PlaylistMgmtAct", "Retour d'une activité Playlist (Ajout/Modif) avec succès. Rafraîchissement de la liste.")
                    activity.refreshPlaylists(true)
                    // Posting to playlistRecycler runs the updater on the main thread after the
                    // view's queued work, not at once.
                    activity.playlistRecycler.post(ManagementUiUpdater(activity, 4))
                    activity.setLoading(false)
                } else {
                    Log.d("PlaylistMgmtAct", "Retour d'une activité Playlist (Ajout/Modif) sans succès ou annulé.")
                    activity.refreshPlaylists(true)
                    activity.playlistRecycler.post(ManagementUiUpdater(activity, 0))
                    activity.setLoading(false)
                }
                return
            }
            else -> {
                val result = p0 as ActivityResult
                val activity = target as ProfileSelectionActivity
                val viewModel = activity.viewModel
                // The task is queued on the view model's executor for every result, before the
                // code is checked.
                val task = androidx.activity.PostedTaskRunnable(viewModel, 17)
                viewModel.executor.execute(task)
                // Only an OK result is forwarded. Any other code leaves the activity's result as
                // it was, and this branch never finishes the activity.
                if (result.resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onComplete(p0: Task<Any?>) {
        // Kind 16 hands the completed task to PublisherStream. Every other kind treats target as
        // LoginActivity.
        if (kind == 16) return (target as PublisherStream).onCallComplete(p0)
        val activity = target as LoginActivity
        if (p0.isSuccessful()) {
            Toast.makeText(activity, activity.getString(R.string.toast_login_successful), Toast.LENGTH_SHORT).show()
            val mainActivityIntent = Intent(activity, M3ULoadingActivity::class.java)
            // CLEAR_TOP with NEW_TASK, followed by finish(), keeps the login screen off the back
            // stack once the loading screen opens.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(mainActivityIntent)
            activity.finish()
        } else {
            // On failure, the message of the task's exception is put into the failure toast. The
            // login activity stays open so the user can try again.
            Toast.makeText(activity, activity.getString(R.string.toast_login_failed, p0.getException()!!.message), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Kinds 0, 1 and 2 and every other value all cast target to SuccessHandler and pass the result
     * on unchanged, so kind has no effect here.
     */
    override fun onSuccess(p0: Any?) {
        when (kind) {
            0 -> (target as SuccessHandler).invoke(p0)
            1 -> (target as SuccessHandler).invoke(p0)
            2 -> (target as SuccessHandler).invoke(p0)
            else -> (target as SuccessHandler).invoke(p0)
        }
    }
}
