/*
 * Runs one deferred step chosen by kind, casting first and second to the types that step expects;
 * a mismatched kind and argument pair fails with ClassCastException. The steps cover back-gesture
 * wiring, media3, Firebase and WorkManager callbacks, a hot-swap probe whose result is cached and
 * persisted, focusing an option list, playlist authentication, profile selection and an app
 * version check. The version check runs in two halves. Any kind not matched elsewhere (the final
 * else) fetches update info on the calling thread, then posts a kind-28 instance to the UI thread,
 * which renders the result into the fragment's views.
 */
package androidx.activity

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import android.os.Build
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.textfield.TextInputEditText
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.appcheck.AppCheckTokenResult
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.database.core.TokenProvider
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.model.FieldIndex
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.internal.InternalTokenResult
import com.google.firebase.perf.config.DeviceCacheManager
import com.google.firebase.perf.metrics.AppStartTrace
import com.google.firebase.perf.v1.TraceMetric
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel

import app.util.HotSwapProbe
import app.util.OptionListAdapter
import app.util.FocusRunnable
import app.background.PlaylistAuthCallback
import app.background.PlaylistAuthRequest
import app.epg.AppVersionRunnable
import app.epg.AppVersionInfo
import api.IdApiClient
import app.filter.PlaylistFilter

/**
 * Runnable that performs one of several deferred actions on [first] and [second]; [kind] selects the action.
 */
class DispatchRunnable2(
    val first: Any?,
    val second: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // From API 33 the dispatcher also follows the platform back gestures of the
                // activity, once the activity is created.
                val activity = first as ComponentActivity
                val dispatcher = second as OnBackPressedDispatcher
                // A newly added lifecycle observer is replayed the events up to the current state,
                // so ON_CREATE still arrives when the activity is already created at this point.
                activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                        dispatcher.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
                    }
                })
            }
            // Kinds 1, 3-7, 10-12 are steps that media3, WorkManager and the platform metrics run
            // on their own private state; the merged copies can only record what they were given.
            1 -> Log.d("SimpleBasePlayer", "Pending operation done: " + (first as SimpleBasePlayer) + " " + (second as ListenableFuture<*>).isDone)
            2 -> {
                // The condition variable opens only after the audio manager lookup returns, so a
                // thread blocked on it resumes after that lookup.
                AudioManagerCompat.getAudioManager(first as Context)
                (second as ConditionVariable).open()
            }
            3 -> Log.d("MediaMetricsListener", "" + (first as MediaMetricsListener) + " " + (second as TrackChangeEvent))
            4 -> Log.d("MediaMetricsListener", "" + (first as MediaMetricsListener) + " " + (second as NetworkEvent))
            5 -> Log.d("MediaMetricsListener", "" + (first as MediaMetricsListener) + " " + (second as PlaybackErrorEvent))
            6 -> Log.d("MediaMetricsListener", "" + (first as MediaMetricsListener) + " " + (second as PlaybackMetrics))
            7 -> Log.d("MediaMetricsListener", "" + (first as MediaMetricsListener) + " " + (second as PlaybackStateEvent))
            8 -> (first as AudioRendererEventListener.EventDispatcher).decoderReleased(second as String)
            9 -> (first as AudioSink.Listener).onAudioTrackInitialized(second as AudioSink.AudioTrackConfig)
            10 -> Log.d("SphericalGLSurfaceView", "" + (first as SphericalGLSurfaceView) + " " + (second as SurfaceTexture))
            11 -> Log.d("PlayerView", "" + (first as PlayerView) + " image " + (second as Bitmap).width + "x" + second.height)
            12 -> Log.d("ConstraintTrackingWorker", "" + (first as ConstraintTrackingWorker) + " " + (second as ListenableFuture<*>).isDone)
            13 -> {
                val signature = first as String
                // The probe runs synchronously on this thread. Its result goes first into the
                // in-memory cache, then into the private preferences file, and probeRunning is
                // cleared last, after both writes.
                val supportsHotSwap = HotSwapProbe.runProbe()
                HotSwapProbe.cachedSignature = signature
                HotSwapProbe.cachedResult = supportsHotSwap
                val context = second as Context

                // apply() updates the preferences in memory at once and writes them to disk in the
                // background, so this step does not wait on file I/O.
                context.getSharedPreferences("output_surface_hot_swap_probe", Context.MODE_PRIVATE)
                    .edit()
                    .putString("device_signature", signature)
                    .putInt("schema_version", 1)
                    .putBoolean("supports_swap", supportsHotSwap)
                    .apply()
                Log.i("HotSwapProbe", "Hot-swap probe finished: ${if (supportsHotSwap) "supported" else "unsupported"} for $signature")
                HotSwapProbe.probeRunning.set(false)
            }
            14 -> {
                val adapterLocal = first as OptionListAdapter
                val recyclerViewLocal = second as RecyclerView
                try {
                    // Focus moves only when the adapter holds items. Position 0 may have no bound
                    // view holder, for example when the list is scrolled away. In that case the
                    // list scrolls to the top and a FocusRunnable posted to the view retries the
                    // focus when it runs.
                    if ((adapterLocal.itemsOrValueView as ArrayList<*>).size > 0) {
                        val firstHolder = recyclerViewLocal.findViewHolderForAdapterPosition(0)
                        if (firstHolder != null) {
                            firstHolder.itemView.requestFocus()
                        } else {
                            recyclerViewLocal.scrollToPosition(0)
                            recyclerViewLocal.post(FocusRunnable(recyclerViewLocal, 0))
                        }
                    }
                } catch (_: Exception) {
                }
            }
            // Completes the future with second as its value; second may be null.
            15 -> (first as SettableFuture<Any?>).set(second)
            // Kinds 16 and 17 feed the same listener from two token result types, passing on only
            // the token string.
            16 -> (first as TokenProvider.TokenChangeListener).onTokenChange((second as AppCheckTokenResult).token)
            17 -> (first as TokenProvider.TokenChangeListener).onTokenChange((second as InternalTokenResult).token)
            // Registers second to run once when the activity stops; kind 18 uses the
            // FragmentActivity overload and kind 19 the plain Activity one.
            18 -> ActivityScope.onActivityStopCallOnce(first as FragmentActivity, second as Runnable)
            19 -> ActivityScope.onActivityStopCallOnce(first as Activity, second as Runnable)
            20 -> {
                @Suppress("UNCHECKED_CAST")
                val tcs = second as TaskCompletionSource<Any?>
                (first as FirestoreClient).waitForPendingWrites().addOnCompleteListener {
                    if (it.isSuccessful) tcs.setResult(it.result) else tcs.setException(it.exception!!)
                }
            }
            21 -> (first as FirestoreClient).handleCredentialChange(second as User)
            22 -> {
                @Suppress("UNCHECKED_CAST")
                (first as FirestoreClient).configureFieldIndexes(second as List<FieldIndex>)
            }
            23 -> (first as DeviceCacheManager).setContext(second as Context)
            // The trace metric is built here and logged through the shared TransportManager
            // instance, tagged with the FOREGROUND_BACKGROUND process state.
            24 -> TransportManager.getInstance().log((second as TraceMetric.Builder).build(), ApplicationProcessState.FOREGROUND_BACKGROUND)
            25 -> {
                val runnable = first as PlaylistManagementViewModel
                val playlist = second as PlaylistEntity

                // Filtered playlists, and playlists with no pending auth request in the cache,
                // return without touching the cache.
                if (PlaylistFilter.isFiltered(playlist.playlistId)) return
                val authRequest = runnable.playlistCache[playlist.playlistId] as PlaylistAuthRequest? ?: return
                try {
                    // Only "id" type playlists with a non-empty server URL and user name are
                    // checked remotely; the password only has to be non-null. That account lookup
                    // completes asynchronously in PlaylistAuthCallback, while every other playlist
                    // is marked at once with the not-available text and false as the third
                    // argument.
                    if ("id" == playlist.type && playlist.serverUrl != null && playlist.username != null && playlist.password != null && !playlist.serverUrl!!.isEmpty() && !playlist.username!!.isEmpty()) {
                        val idApiClient = IdApiClient(playlist.serverUrl!!, playlist.username!!, playlist.password!!)
                        idApiClient.fetchAccountInfo().whenComplete(PlaylistAuthCallback(runnable, authRequest, playlist, idApiClient))
                    } else {
                        runnable.updatePlaylistCache(playlist.playlistId, runnable.getStringRes(R.string.text_na), false, authRequest.showErrors)
                    }
                } catch (_: Exception) {
                    runnable.updatePlaylistCache(
                        playlist.playlistId,
                        runnable.getStringRes(R.string.playlist_management_error_generic),
                        true,
                        authRequest.showErrors
                    )
                }
            }
            else -> when (this.kind) {
                26 -> {
                    val viewModel = first as ProfileSelectionViewModel
                    val user = second as UserEntity

                    val errorMessage = viewModel.mutablePlaylists
                    try {
                        // The DAO query runs on the calling thread, and each result leaves through
                        // postValue, which hands the value to the main thread.
                        val playlists = viewModel.playlistDao.getPlaylistsByUser(user.userId)
                        if (playlists.isEmpty()) {
                            errorMessage.postValue(viewModel.getString(R.string.profile_selection_error_user_has_no_playlist))
                        } else {
                            // Example: of three playlists with one active, that one is chosen at
                            // once, its session stored and isLoading set to true. With two or more
                            // active, the user id and the active list are posted so a choice can
                            // be made.
                            val activePlaylists = playlists.filter { it.isActive() }
                            if (activePlaylists.isEmpty()) {
                                errorMessage.postValue(viewModel.getString(R.string.profile_selection_error_user_has_no_active_playlist))
                            } else if (activePlaylists.size == 1) {
                                val firstPlaylist = activePlaylists.get(0)
                                viewModel.updateSession(user.userId, firstPlaylist.playlistId)
                                viewModel.isLoading.postValue(true)
                            } else {
                                viewModel.selectedProfile.postValue(user.userId)
                                viewModel.errorMessage.postValue(activePlaylists)
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure here, including from the DAO, is logged and then shown as
                        // the generic selection error.
                        Log.e("ProfileSelectionVM", "Erreur lors de la sélection du profil", e)
                        errorMessage.postValue(viewModel.getString(R.string.profile_selection_error_select_profile_generic))
                    }
                }
                27 -> {
                    val stable = AddEditProfileActivity.stableFlags
                    val activity = first as AddEditProfileActivity
                    val v = second as View
                    (v as? TextView)?.let { textView ->
                        textView.isCursorVisible = true
                        if (textView is TextInputEditText) {
                            textView.selectAll()
                        }
                    }
                    val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (inputManager != null) {
                        // If showSoftInput returns false, for example when the view has no input
                        // focus yet, toggleSoftInput is used as a fallback to bring up the
                        // keyboard.
                        if (!inputManager.showSoftInput(v, 0)) {
                            inputManager.toggleSoftInput(0, 0)
                        }
                    }
                    activity.isKeyboardVisible = true
                }
                28 -> {
                    val fragment = first as AppVersionFragment
                    val updateInfo = second as AppVersionInfo
                    // Missing version names fall back to the "latest unknown" text. The GitHub
                    // value also falls back to that text when GitHub is disabled, but it is only
                    // shown when GitHub is enabled.
                    val playDisplay = if (!TextUtils.isEmpty(updateInfo.versionName)) updateInfo.versionName else fragment.getString(R.string.app_version_latest_unknown)
                    val githubDisplay = if (!fragment.githubEnabled || TextUtils.isEmpty(updateInfo.githubVersionName)) fragment.getString(R.string.app_version_latest_unknown) else updateInfo.githubVersionName
                    fragment.playStoreVersionView.text = fragment.getString(R.string.app_version_source_play_store, playDisplay)
                    if (fragment.githubEnabled) {
                        fragment.githubVersionView.text = fragment.getString(R.string.app_version_source_github, githubDisplay)
                    }
                    // The Play Store button is shown and enabled only when the Play Store is
                    // available. The APK button is shown only when GitHub is enabled and a release
                    // URL exists. The install-settings button is hidden in every case here.
                    val playAvailable = updateInfo.isPlayStoreAvailable
                    fragment.playStoreButton.visibility = if (playAvailable) View.VISIBLE else View.GONE
                    fragment.playStoreButton.isEnabled = playAvailable
                    if (fragment.githubEnabled) {
                        val githubAvailable = updateInfo.githubReleaseUrl != null
                        fragment.downloadApkButton.visibility = if (githubAvailable) View.VISIBLE else View.GONE
                        fragment.downloadApkButton.isEnabled = githubAvailable
                    } else {
                        fragment.downloadApkButton.visibility = View.GONE
                        fragment.downloadApkButton.isEnabled = false
                    }
                    fragment.openInstallSettingsButton.visibility = View.GONE
                    val currentReference = fragment.currentVersion
                    val currentReferenceLabel = fragment.currentVersionName
                    val playVersion = updateInfo.versionNumber
                    var referenceTarget = currentReference
                    var finalLabel: String? = currentReferenceLabel
                    var updateAvailable = false
                    // A newer Play Store version becomes the reference the GitHub version must beat.
                    if (playVersion != null && playVersion.compareTo(currentReference) > 0) {
                        updateAvailable = true
                        referenceTarget = playVersion
                        finalLabel = updateInfo.versionName
                    }
                    val githubVersion = if (fragment.githubEnabled) updateInfo.githubVersionNumber else null
                    // Example: with current 10, Play 12 and GitHub 11, an update is reported with
                    // the Play label. With GitHub 13 instead, the GitHub label wins. With no Play
                    // version, GitHub 11 is compared against current 10 and wins.
                    if (githubVersion != null && githubVersion.compareTo(referenceTarget) > 0) {
                        updateAvailable = true
                        finalLabel = updateInfo.githubVersionName
                    }
                    if (updateAvailable) {
                        fragment.setStatus(fragment.getString(R.string.app_version_update_available, finalLabel))
                    } else {
                        fragment.setStatus(fragment.getString(R.string.app_version_up_to_date))
                    }
                }
                else -> {
                    // The fetch below is synchronous, so this step belongs on a background thread.
                    // UI work is posted only while the fragment is added, since requireActivity
                    // throws once it is detached.
                    val fragment = first as AppVersionFragment
                    val context = second as Context
                    try {
                        val updateInfo = fragment.fetchUpdateInfo(context)
                        // The fetched info is stored on the fragment even when the fragment has
                        // been detached meanwhile.
                        fragment.updateInfo = updateInfo
                        if (fragment.isAdded) {
                            fragment.requireActivity().runOnUiThread(DispatchRunnable2(fragment, updateInfo,28))
                        }
                    } catch (e: Exception) {
                        Log.w("AppVersionFragment", "Erreur lors de la vérification des mises à jour", e)
                        if (fragment.isAdded) {
                            // On failure, AppVersionRunnable kind 0 is posted instead of the
                            // kind-28 rendering.
                            fragment.requireActivity().runOnUiThread(AppVersionRunnable(fragment,0))
                        }
                    } finally {
                        // The finally block posts AppVersionRunnable kind 3 after success or
                        // failure, then clears isChecking whether or not the fragment is still
                        // added.
                        if (fragment.isAdded) {
                            fragment.requireActivity().runOnUiThread(AppVersionRunnable(fragment,3))
                        }
                        fragment.isChecking = false
                    }
                }
            }
        }
    }
}
