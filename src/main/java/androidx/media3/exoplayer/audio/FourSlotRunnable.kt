/*
 * Runs one of many unrelated tasks chosen by taskId. Each task reads four untyped slots (target,
 * payload, extra, secondary) and casts them to whatever that branch needs, so a caller must fill
 * the slots with exactly those types or run throws ClassCastException. Every taskId above 22
 * reaches the last branch. Many branches do slow work such as track release, downloads, database
 * writes or EPG parsing, then hand the result to a UI thread through runOnUiThread, Handler.post
 * or an Rx main-thread scheduler. Others move focus or rebind RecyclerView rows, and branches 6
 * and 10 schedule a delayed retry when the view they need is not laid out yet.
 */
package androidx.media3.exoplayer.audio

import android.content.Context
import android.media.AudioTrack
import android.os.Handler
import android.os.Process
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.PostedTaskRunnable
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.transformer.ExperimentalFrameExtractor
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.j
import androidx.work.impl.WorkDatabase
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.core.Query
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.GroupEntity
import app.epg.ChannelRow
import app.epg.EpgTextUpdater
import app.epg.ChannelHistoryAdapter
import app.epg.TextViewUpdater
import app.epg.ProgramGuideSchedule
import app.epg.PendingFocusRequest
import app.epg.GroupListAction
import app.epg.SimpleProgram
import app.epg.AppVersionRunnable
import app.epg.TaskRunnable
import app.epg.FilmsActivityCallback
import app.epg.EpisodeImageListener
import app.epg.ViewMode
import app.epg.ChannelFavoritesManager
import app.epg.EpisodeAdapter
import app.epg.FavoriteChannelItem
import app.epg.CountProvider
import app.epg.ChannelGroupAdapter
import app.epg.FocusRetryAction
import app.epg.PairTaskRunnable
import app.adapters.FilmHistoryAdapter
import app.adapters.FilmViewHolder
import com.google.common.collect.ImmutableList
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers as RxSchedulers
import app.util.DebugLog
import app.util.StringFormatter
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.model.WorkGenerationalId

/**
 * The slots are read-only vals used only inside run, so running the same instance again takes the
 * same branch with the same values. A slot that the chosen branch never reads may hold anything,
 * including null.
 */
class FourSlotRunnable(
    val taskId: Int,
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val secondary: Any?,
) : Runnable {

    /**
     * Dispatches on taskId. A wrong slot type usually fails at the first cast, before any work is
     * done, but a cast placed after earlier steps fails only when reached. For example, in branch
     * 1 secondary is cast only when passed to setMediaItem.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                // Releases the track off the playback thread, then reports it to the sink's
                // listener on the listener's thread.
                val audioTrack = target as AudioTrack
                // listener, handler and config are nullable. If any of them is null, the track is
                // still flushed and released, but no callback is sent.
                val listener = payload as AudioSink.Listener?
                val handler = extra as Handler?
                val config = secondary as AudioSink.AudioTrackConfig?
                try {
                    // flush discards any audio still queued in the track, and release then frees
                    // the track itself.
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // This sits in finally, so the callback is attempted even when flush or
                    // release throws. The alive check skips posting to a handler whose looper
                    // thread has already ended.
                    if (listener != null && handler != null && config != null && handler.looper.thread.isAlive) {
                        // The callback runs later on the handler's thread, not on the thread that
                        // released the track.
                        handler.post { listener.onAudioTrackReleased(config) }
                    }
                }
            }
            1 -> {
                val extractor = target as ExperimentalFrameExtractor
                @Suppress("UNCHECKED_CAST")
                val completer = payload as CallbackToFutureAdapter.Completer<Any?>
                // The item is set with an empty effects list. If setMediaItem throws, the
                // exception leaves run and the completer below is not reached.
                extractor.setMediaItem(secondary as MediaItem, emptyList())
                // Completing with null tells whoever holds the matching future that the media item
                // has been applied.
                completer.set(null)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val tcs = secondary as TaskCompletionSource<QuerySnapshot>
                (target as FirestoreClient).getDocumentsFromLocalCache(payload as Query).addOnCompleteListener {
                    if (it.isSuccessful) tcs.setResult(it.result as QuerySnapshot?) else tcs.setException(it.exception!!)
                }
            }
            3 -> {
                val appVersionFragment = target as AppVersionFragment
                val context = payload as Context
                val appId = extra as String?
                val url = secondary as String?
                try {
                    // The download result is kept only if the fragment is still attached, because
                    // requireActivity throws on a detached fragment.
                    val fileArray = appVersionFragment.downloadApk(context, appId, url)
                    if (appVersionFragment.isAdded) {
                        appVersionFragment.apkFile = fileArray
                        // On success the file is stored on the fragment before task 0 is posted,
                        // so that task can already read apkFile.
                        appVersionFragment.requireActivity().runOnUiThread(TaskRunnable(appVersionFragment, fileArray, 0))
                    }
                } catch (e: Exception) {
                    // Any exception from the download is logged, and task 2 is posted only while
                    // the fragment is attached.
                    Log.w("AppVersionFragment", "Erreur lors du téléchargement de l'APK", e)
                    if (appVersionFragment.isAdded) {
                        appVersionFragment.requireActivity().runOnUiThread(AppVersionRunnable(appVersionFragment, 2))
                    }
                } finally {
                    // finally runs after both outcomes, so the UI thread receives either task 0
                    // then task 1, or task 2 then task 1. When the fragment is detached, nothing
                    // is posted and isDownloading is cleared here directly.
                    if (appVersionFragment.isAdded) {
                        appVersionFragment.requireActivity().runOnUiThread(AppVersionRunnable(appVersionFragment, 1))
                    } else {
                        appVersionFragment.isDownloading = false
                    }
                }
            }
            4 -> {
                val channelFavoritesManager = target as ChannelFavoritesManager
                val activity = channelFavoritesManager.activity
                // Does nothing once the activity is finishing or destroyed, so no adapter is
                // notified for a closing screen.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val adapter = channelFavoritesManager.adapter
                    if (adapter != null) {
                        // The item list is rebuilt from the adapter's current list. Every mapped
                        // position below is bounds-checked against it.
                        val fm = ChannelFavoritesManager.collectChannels(adapter.currentList as List<CountProvider>)
                        // payload holds adapter positions and extra holds the tvgId expected at
                        // each one, read in pairs by the same index i. extra must be at least as
                        // long as payload.
                        val arrayList = payload as ArrayList<Int>
                        val arrayList2 = extra as ArrayList<String?>
                        var i = 0
                        while (i < arrayList.size) {
                            val position = arrayList[i]
                            val str = arrayList2[i]

                            // The adapter may start with a header row that the item list does not contain
                            val mappedPosition = if (channelFavoritesManager.adapter.getItemViewType(0) == 0) position - 1 else position
                            // Example: with a header row, adapter position 3 maps to fm[2].
                            // Position 0 maps to -1 and is skipped.
                            if (mappedPosition >= 0 && mappedPosition < fm.size) {
                                val favoriteChannelItem = fm[mappedPosition] as FavoriteChannelItem
                                // The item is updated only if it still carries the tvgId recorded
                                // for that position. A list that changed since the positions were
                                // collected is left alone.
                                if (Objects.equals(favoriteChannelItem.channel.tvgId, str)) {
                                    val ePGEntity = (secondary as HashMap<*, *>)[str] as EPGEntity?
                                    var z = true
                                    // With no EPG entry for this tvgId, the title compared against
                                    // is the "not available" string.
                                    val objectValue = if (ePGEntity != null) ePGEntity.title else activity.getString(R.string.text_information_non_disponible)
                                    // A different title always forces a full rebind.
                                    val z2 = !Objects.equals(favoriteChannelItem.channelName, objectValue)
                                    z = z2
                                    // When the title matches, the entry's start and stop are
                                    // parsed as "yyyyMMddHHmmss Z" in UTC. A rebind follows if
                                    // either time differs from the stored one, or if either fails
                                    // to parse.
                                    if (!z2 && ePGEntity != null) {
                                        try {
                                            val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                                            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                                            val parseTimestamp = simpleDateFormat.parse(ePGEntity.startTime).time
                                            val parseTimestamp2 = simpleDateFormat.parse(ePGEntity.stopTime).time
                                            z = favoriteChannelItem.startTime != parseTimestamp || favoriteChannelItem.endTime != parseTimestamp2
                                        } catch (e2: Exception) {
                                            z = true
                                        }
                                    }
                                    if (z) {
                                        // bindEpg receives the entry, which may be null. The
                                        // notify uses the raw adapter position, not the mapped
                                        // list index.
                                        favoriteChannelItem.bindEpg(ePGEntity)
                                        channelFavoritesManager.adapter.notifyItemChanged(position)
                                        DebugLog.appendAndLog(
                                            StringBuilder("[FAV] notifyItemChanged (rebind complet) pos=").append(position).append(", titre="),
                                            favoriteChannelItem.channelName,
                                            "ChannelFavManager",
                                        )
                                    } else {
                                        // Same title and times: only progress is recomputed. The
                                        // notify carries the PAYLOAD_PROGRESS_UPDATE payload, so
                                        // the bind call receives that payload instead of an empty
                                        // one.
                                        favoriteChannelItem.updateProgress()
                                        val favoritesAdapter = channelFavoritesManager.adapter
                                        if (position >= 0 && position < favoritesAdapter.itemCount) {
                                            favoritesAdapter.notifyItemChanged(position, "PAYLOAD_PROGRESS_UPDATE")
                                        }
                                        DebugLog.appendAndLog(kotlin.collections.StringHashHelpers.builderOf(position.toLong(), "[FAV] notifyItemChangedWithPayload (progression seule) pos=", ", progress="), favoriteChannelItem.progressPercent, "ChannelFavManager")
                                    }
                                }
                            }
                            i++
                        }
                    }
                }
            }
            5 -> {
                // payload holds row positions, extra holds the channel for each position at the
                // same index, and secondary maps a tvgId to its current EPG entry.
                val arrayList3 = payload as ArrayList<Int>
                val arrayList4 = extra as ArrayList<ChaineTVEntity?>
                val hashMap = secondary as HashMap<String, EPGEntity>
                val channelHistoryAdapter = target as ChannelHistoryAdapter
                // The running flag is set false in finally on every exit, including both early
                // returns below.
                val atomicBoolean = channelHistoryAdapter.running
                try {
                    val recyclerView = channelHistoryAdapter.recyclerView
                    if (recyclerView == null || channelHistoryAdapter.playerActivity == null) {
                        return
                    }
                    val fm2 = channelHistoryAdapter.currentList
                    if (fm2 == null || fm2.isEmpty()) {
                        return
                    }
                    var j = 0
                    while (j < arrayList3.size) {
                        val position2 = arrayList3[j]
                        // Positions outside the current list are skipped, and so are indexes past
                        // the end of extra.
                        if (position2 >= 0 && position2 < fm2.size && j < arrayList4.size) {
                            val rowItem = fm2[position2]
                            // Only ChannelRow items carry a channel model. Rows of any other type
                            // are left unchanged.
                            if (rowItem is ChannelRow) {
                                val model = rowItem.channel
                                val chaineTVEntity2 = arrayList4[j]
                                if (model != null && chaineTVEntity2 != null) {
                                    val epgChannelId = chaineTVEntity2.tvgId
                                    // A channel with a null or empty tvgId has no EPG key and is
                                    // skipped.
                                    if (epgChannelId != null && epgChannelId.isNotEmpty()) {
                                        val ePGEntity2 = hashMap[chaineTVEntity2.tvgId]
                                        val i2 = model.startMs
                                        val epochMs = model.endMs
                                        val str2 = model.programTitle
                                        // obj, epochMsStart and epochMsEnd describe the fresh
                                        // entry. With no entry they stay at the "not available"
                                        // title and zero times.
                                        var obj: Any? = channelHistoryAdapter.playerActivity.getString(R.string.text_information_non_disponible)
                                        var epochMsStart = 0L
                                        var epochMsEnd = 0L
                                        if (ePGEntity2 != null) {
                                            // A missing or unparsable time keeps the default title
                                            try {
                                                val simpleDateFormat2 = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                                                simpleDateFormat2.timeZone = TimeZone.getTimeZone("UTC")
                                                simpleDateFormat2.timeZone = TimeZone.getTimeZone("UTC")
                                                epochMsStart = simpleDateFormat2.parse(ePGEntity2.startTime).time
                                                try {
                                                    // If only stop fails to parse, start keeps its
                                                    // parsed value, end becomes 0 and the title stays
                                                    // the default.
                                                    epochMsEnd = simpleDateFormat2.parse(ePGEntity2.stopTime).time
                                                    obj = ePGEntity2.title
                                                } catch (e: Exception) {
                                                    epochMsEnd = 0L
                                                }
                                            } catch (e: Exception) {
                                                epochMsStart = 0L
                                                epochMsEnd = 0L
                                            }
                                        }
                                        // Example: the model shows "News" with start S and end E,
                                        // and the fresh entry is "News", S, E, so only progress is
                                        // recomputed and a payload notify is sent. Any difference,
                                        // such as stored times of 0 against parsed ones, takes the
                                        // full rebind below.
                                        if (Objects.equals(str2, obj) && i2 == epochMsStart && epochMs == epochMsEnd) {
                                            model.progress = model.computeProgress(channelHistoryAdapter.playerActivity)
                                            if (position2 >= 0 && position2 < channelHistoryAdapter.itemCount) {
                                                channelHistoryAdapter.notifyItemChanged(position2, "PAYLOAD_PROGRESS_UPDATE")
                                            }
                                        } else {
                                            // lruCache is kept in step with the model. It stores
                                            // the fresh entry under the tvgId, or drops that key
                                            // when no entry exists.
                                            val map = channelHistoryAdapter.lruCache
                                            if (ePGEntity2 != null) {
                                                ChannelHistoryAdapter.updateProgramTimes(model, ePGEntity2)
                                                map.put(chaineTVEntity2.tvgId, ePGEntity2)
                                            } else {
                                                // Without an entry, the model is reset to the "not
                                                // available" title with zero start, end and
                                                // progress.
                                                model.programTitle = channelHistoryAdapter.playerActivity.getString(R.string.text_information_non_disponible)
                                                model.startMs = 0L
                                                model.endMs = 0L
                                                model.progress = 0
                                                map.remove(chaineTVEntity2.tvgId)
                                            }
                                            // Positions are checked against the adapter's
                                            // itemCount before notifying, because the list size
                                            // checked above can differ from it.
                                            if (position2 >= 0 && position2 < channelHistoryAdapter.itemCount) {
                                                channelHistoryAdapter.notifyItemChanged(position2)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        j++
                    }
                } finally {
                    atomicBoolean.set(false)
                }
            }
            6 -> {
                val epgFragment = target as EpgFragment
                val intRef = extra as Ref.IntRef
                // Steps aside when another focus request is active or focus is locked, so this
                // branch does not override a focus move already in progress.
                if (epgFragment.activeFocusRequest != null || epgFragment.isFocusLocked()) {
                    return
                }
                // The grid takes focus first, and only then is a child inside the list asked to
                // take it.
                if (!epgFragment.requireGridView().hasFocus()) {
                    epgFragment.requireGridView().requestFocus()
                }
                val recyclerView2 = payload as RecyclerView
                val layoutManager = recyclerView2.layoutManager
                val linearLayoutManager = if (layoutManager is LinearLayoutManager) layoutManager else null
                // Without a LinearLayoutManager both bounds default to 0. Index 0 then counts as
                // visible but finds no view, and any other index goes to the delayed retry.
                val firstVisible = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0
                val lastVisible = linearLayoutManager?.findLastVisibleItemPosition() ?: 0
                val item = intRef.element
                // Example: visible range 4 to 10 and index 7, so the view at position 7 is focused
                // at once.
                if (firstVisible <= item && item <= lastVisible) {
                    if (linearLayoutManager != null) {
                        linearLayoutManager.findViewByPosition(item)?.requestFocus()
                    }
                } else {
                    // An off-screen index is retried once, 80 ms later, as branch 9 with the same
                    // fragment, manager and index holder. Branch 9 falls back to the secondary
                    // view if the position still has no view.
                    val it = secondary as View?
                    recyclerView2.postDelayed(FourSlotRunnable(9, epgFragment, linearLayoutManager, intRef, it), 80L)
                }
            }
            7 -> {
                val recyclerView3 = target as RecyclerView
                val intRef2 = extra as Ref.IntRef
                // The outer RecyclerView is focused first, then the item in the inner list at the
                // given index.
                if (!recyclerView3.hasFocus()) {
                    recyclerView3.requestFocus()
                }
                // findViewHolderForAdapterPosition returns null for a position with no bound
                // holder, for example one scrolled off screen. In that case the secondary view is
                // focused instead, if there is one.
                val itemView = (payload as RecyclerView).findViewHolderForAdapterPosition(intRef2.element)?.itemView
                if (itemView != null) {
                    itemView.requestFocus()
                } else {
                    (secondary as View?)?.requestFocus()
                }
            }
            8 -> {
                val epgFragment2 = payload as EpgFragment
                val channelGroupAdapter = extra as ChannelGroupAdapter
                val recyclerView4 = secondary as RecyclerView
                // A null manager behaves like a missing first view and goes to the retry path.
                val groupChannelLayoutManager = target as LinearLayoutManager?
                val groupChannelViewHolder = groupChannelLayoutManager?.findViewByPosition(0)
                if (groupChannelViewHolder != null) {
                    // focusingFirstGroup is true while requestFocus runs, and stays true only if
                    // the view accepted focus.
                    epgFragment2.focusingFirstGroup = true
                    val requestFocus = groupChannelViewHolder.requestFocus()
                    if (requestFocus) {
                        // On success the focus time is recorded with uptimeMillis before
                        // onFirstGroupFocused is called, so that call can already read it.
                        epgFragment2.firstGroupFocused = true
                        epgFragment2.firstGroupFocusTime = SystemClock.uptimeMillis()
                        epgFragment2.onFirstGroupFocused()
                    } else {
                        epgFragment2.focusingFirstGroup = false
                    }
                    if (requestFocus && channelGroupAdapter.groups.size > 0) {
                        val firstGroup = channelGroupAdapter.groups[0] as GroupEntity
                    }
                } else {
                    // No view exists at position 0 yet. A retry task receiving the same manager,
                    // fragment and RecyclerView is posted 150 ms later.
                    Log.w("com.albevo.wave_iptv.EpgFragment", "focusFirstItem - Premier ViewHolder non trouvé, retry")
                    recyclerView4.postDelayed(
                        androidx.emoji2.text.TripleTaskRunnable(
                            groupChannelLayoutManager,
                            epgFragment2,
                            recyclerView4,
                            27,
                        ),
                        150L,
                    )
                }
            }
            9 -> {
                val epgFragment3 = target as EpgFragment
                val intRef3 = extra as Ref.IntRef
                // Same guard as branch 6: a pending focus request or a focus lock cancels this
                // retry.
                if (epgFragment3.activeFocusRequest != null || epgFragment3.isFocusLocked()) {
                    return
                }
                if (!epgFragment3.requireGridView().hasFocus()) {
                    epgFragment3.requireGridView().requestFocus()
                }
                // The view at the index is used if the manager exists and has one. Otherwise the
                // secondary view is used, and if both are null nothing is focused.
                val itemView2 = (payload as LinearLayoutManager?)?.findViewByPosition(intRef3.element) ?: secondary as View?
                itemView2?.requestFocus()
            }
            10 -> {
                val epgFragment4 = target as EpgFragment
                val programGuideGridView = payload as ProgramGuideGridView
                val pendingFocusRequest = secondary as PendingFocusRequest
                // Returns when the fragment is detached or has no view, without completing or
                // retrying the pending request.
                if (!epgFragment4.isAdded || epgFragment4.view == null) {
                    return
                }
                val targetRowIndex = extra as Int
                val findViewHolderForAdapterPosition = programGuideGridView.findViewHolderForAdapterPosition(targetRowIndex)
                val view7 = findViewHolderForAdapterPosition?.itemView
                // The row is not bound yet. Once more than focusTimeoutMs has passed since
                // startedAt, the request completes as failed with "row-missing"; until then
                // retryFocusRequest is called. Example: with a 1000 ms timeout, 400 ms elapsed
                // retries and 1200 ms elapsed gives up.
                if (view7 == null) {
                    if (SystemClock.uptimeMillis() - pendingFocusRequest.startedAt > epgFragment4.focusTimeoutMs) {
                        epgFragment4.completeFocusRequest("row-missing", false)
                        return
                    } else {
                        epgFragment4.retryFocusRequest()
                        return
                    }
                }
                // Outside EPG mode the row itself takes focus, and the request completes
                // successfully as "non-epg".
                if (epgFragment4.viewMode != ViewMode.EPG) {
                    if (!programGuideGridView.hasFocus()) {
                        programGuideGridView.requestFocus()
                    }
                    view7.requestFocus()
                    epgFragment4.completeFocusRequest("non-epg", true)
                    return
                }
                // In EPG mode the programs sit in the row's inner RecyclerView. If it is missing
                // or has no adapter, the row takes focus instead and the request completes as
                // "row-only".
                val recyclerView5 = view7.findViewById<RecyclerView>(R.id.row)
                if (recyclerView5 == null || recyclerView5.adapter == null) {
                    if (!programGuideGridView.hasFocus()) {
                        programGuideGridView.requestFocus()
                    }
                    view7.requestFocus()
                    epgFragment4.completeFocusRequest("row-only", true)
                    return
                }
                val currentTimeMillis = System.currentTimeMillis()
                val intRef4 = Ref.IntRef()
                // getCurrentIndex picks this row's program at the current wall-clock time. A
                // negative result becomes 0 when the row has any programs, and stays negative for
                // an empty row.
                val targetRowIndex3 = epgFragment4.programManager.getCurrentIndex(targetRowIndex, currentTimeMillis)
                intRef4.element = targetRowIndex3
                if (targetRowIndex3 < 0) {
                    val adapter = recyclerView5.adapter
                    if ((adapter?.itemCount ?: 0) > 0) {
                        intRef4.element = 0
                    }
                }
                val layoutManager2 = recyclerView5.layoutManager
                val linearLayoutManager2 = if (layoutManager2 is LinearLayoutManager) layoutManager2 else null
                // Without a LinearLayoutManager the visible range cannot be read, so the row takes
                // focus and the request completes as "no-layout-manager".
                if (linearLayoutManager2 == null) {
                    if (!programGuideGridView.hasFocus()) {
                        programGuideGridView.requestFocus()
                    }
                    view7.requestFocus()
                    epgFragment4.completeFocusRequest("no-layout-manager", true)
                    return
                }
                // FocusRetryAction receives the manager, index holder, grid, fragment, request and
                // row view. It runs either at once or after a scroll.
                val focusRetryAction = FocusRetryAction(linearLayoutManager2, intRef4, programGuideGridView, epgFragment4, pendingFocusRequest, view7)
                val firstVisible2 = linearLayoutManager2.findFirstVisibleItemPosition()
                val lastVisible2 = linearLayoutManager2.findLastVisibleItemPosition()
                val item2 = intRef4.element
                // Example: visible programs 2 to 6 and target 9, so the list scrolls to 9 and the
                // action runs 80 ms later, once the scroll has had a chance to lay out the target.
                if (firstVisible2 <= item2 && item2 <= lastVisible2) {
                    focusRetryAction.invoke()
                } else {
                    recyclerView5.scrollToPosition(item2)
                    recyclerView5.postDelayed(PostedTaskRunnable(focusRetryAction, 27), 80L)
                }
            }
            11 -> {
                val epgFragment5 = target as EpgFragment
                val programSchedule = payload as ProgramGuideSchedule
                // The time range text is built on the current thread from the schedule's start and
                // end. It then goes with the title to EpgTextUpdater on the UI thread, and nothing
                // is posted when the fragment has no activity.
                val x = epgFragment5.formatTimeRange(programSchedule.startsAtMillis, programSchedule.endsAtMillis)
                val program = extra as SimpleProgram
                val activity2 = epgFragment5.activity
                if (activity2 != null) {
                    val textView = secondary as TextView
                    activity2.runOnUiThread(EpgTextUpdater(textView, x, epgFragment5, programSchedule.displayTitle, 2))
                }
            }
            12 -> {
                val episodeImageListener = target as EpisodeImageListener
                val imageView = payload as ImageView
                // The image is loaded only while the image view's activity is alive. extra and
                // secondary become the first and last string arguments of loadImage, and the two
                // middle arguments are null.
                if (EpisodeAdapter.isActivityAlive(imageView)) {
                    episodeImageListener.owner.loadImage(
                        imageView,
                        extra as String?,
                        null,
                        null,
                        secondary as String?,
                    )
                }
            }
            13 -> {
                val filmsActivity = target as FilmsActivity
                val l = payload as Long
                val str4 = extra as String?
                if (l == -1L) {
                    val callable = androidx.media3.datasource.DispatchingCallable(filmsActivity, str4, 7)
                    val onSuccess = androidx.media3.exoplayer.analytics.PairCallback(filmsActivity, str4, 16)
                    val onError = FilmsActivityCallback(filmsActivity, 3)
                    // The list loads on the io scheduler and reaches the screen on the main thread.
                    val observer = Single.fromCallable(callable)
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onSuccess, { error -> onError.accept(error) })
                    filmsActivity.disposables.add(observer)
                } else {
                    // Any other id is stored as currentGroupId before selectGroup runs with the id
                    // and both strings.
                    filmsActivity.currentGroupId = l
                    filmsActivity.selectGroup(l, str4, secondary as String?)
                }
            }
            14 -> {
                val str6 = payload as String?
                val arrayList5 = extra as ArrayList<GroupEntity>
                val executorService = secondary as ExecutorService
                val groupListFragment = target as GroupListFragment
                // saved stays false for an empty list, so nothing is written and no success action
                // is posted.
                var saved = false
                try {
                    Log.d("GroupListFragment", "Sauvegarde en arrière-plan de l'ordre pour le type: $str6")
                    if (arrayList5.isNotEmpty()) {
                        // The whole group list is handed to runInTransaction, so all of its writes
                        // run inside a single database transaction.
                        groupListFragment.database.runInTransaction(PairTaskRunnable(groupListFragment, arrayList5, 2))
                        saved = true
                    }
                } catch (e3: Exception) {
                    // A failed save posts error action 2, but only while the fragment is attached
                    // and has an activity.
                    Log.e("GroupListFragment", "Erreur lors de la sauvegarde en arrière-plan de l'ordre pour le type: $str6", e3)
                    if (groupListFragment.isAdded && groupListFragment.activity != null) {
                        groupListFragment.activity!!.runOnUiThread(GroupListAction(groupListFragment, 2))
                    }
                } catch (e: Throwable) {
                    // Throwables that are not Exceptions still shut the executor down before being
                    // rethrown.
                    executorService.shutdown()
                    throw e
                }
                // Success action 1 is posted only after a write that returned normally and while
                // the fragment is still attached.
                if (saved && groupListFragment.isAdded && groupListFragment.context != null) {
                    groupListFragment.activity!!.runOnUiThread(GroupListAction(groupListFragment, 1))
                }
                // The executor is shut down after every normal outcome. It then accepts no new
                // tasks, though tasks already submitted still run.
                executorService.shutdown()
            }
            15 -> {
                val episodeProgressMap = payload as HashMap<String, EpisodeProgressEntity?>
                val materialButton = secondary as Button
                val serieDetailsActivity = target as SerieDetailsActivity
                j.u(
                    StringBuilder("setupStartResumeButton (Executor) - Début recherche épisode pour bouton User=")
                        .append(serieDetailsActivity.userId).append(" Playlist="),
                    serieDetailsActivity.playlistId,
                    "SerieDetailsActivity",
                )
                try {
                    Log.d("SerieDetailsActivity", "setupStartResumeButton (Executor) - Recherche dans episodeProgressMap (taille: ${episodeProgressMap.size}) de l'épisode à reprendre...")
                    var latestDate: Date? = null
                    var regularResumeTarget: EpisodeProgressEntity? = null
                    // The resume candidate is the entry with positive progress and duration, not
                    // watched, and the latest lastWatchedDate. after() is strict, so for equal
                    // dates the entry met first in map iteration order is kept.
                    for (entry in episodeProgressMap.entries) {
                        val value = entry.value
                        if (value != null && value.progress > 0 && !value.isWatched && value.duration > 0 && value.lastWatchedDate != null) {
                            Log.v("SerieDetailsActivity", "  -> Candidat Reprise: EpID=${value.episodeId} Prog=${value.progress} Date=${value.lastWatchedDate}")
                            if (latestDate == null || value.lastWatchedDate!!.after(latestDate)) {
                                latestDate = value.lastWatchedDate
                                Log.d("SerieDetailsActivity", "  -> Nouveau candidat le plus récent: EpID=${value.episodeId}")
                                regularResumeTarget = value
                            }
                        } else if (value != null) {
                            Log.v("SerieDetailsActivity", "  -> Candidat IGNORÉ: EpID=${value.episodeId} Prog=${value.progress} Vu=${value.isWatched} Dur=${value.duration} Date=${value.lastWatchedDate}")
                        }
                    }
                    val episodesPerSeasonMap = extra as HashMap<Int, List<EpisodeEntity>?>
                    var finalTargetEpisode: EpisodeEntity? = null
                    var finalIsResuming = false
                    if (regularResumeTarget != null) {
                        val targetEpisodeId = regularResumeTarget.episodeId
                        if (targetEpisodeId != null && episodesPerSeasonMap.isNotEmpty()) {
                            // The candidate's episodeId is searched in every season's list, and
                            // the labelled break ends both loops at the first match.
                            endTrack@ for (episodesList in episodesPerSeasonMap.values) {
                                if (episodesList != null) {
                                    for (candidateEpisode in episodesList) {
                                        if (targetEpisodeId == candidateEpisode.id) {
                                            finalTargetEpisode = candidateEpisode
                                            break@endTrack
                                        }
                                    }
                                }
                            }
                        }
                        // If the progress exists but no EpisodeEntity matches, finalIsResuming
                        // stays false and the first-unwatched search below runs instead.
                        if (finalTargetEpisode != null) {
                            Log.d("SerieDetailsActivity", "setupStartResumeButton (Executor) - Épisode à REPRENDRE trouvé via Map: ${finalTargetEpisode.id} (S${finalTargetEpisode.seasonNumber}E${finalTargetEpisode.episodeNumber})")
                            finalIsResuming = true
                        } else {
                            Log.w("SerieDetailsActivity", "setupStartResumeButton (Executor) - Progression trouvée pour EpID $targetEpisodeId mais EpisodeEntity non trouvée dans episodesMap !")
                        }
                    }
                    if (!finalIsResuming) {
                        Log.d("SerieDetailsActivity", "setupStartResumeButton (Executor) - Aucun épisode à reprendre. Recherche du premier non vu...")
                        // findNextUnwatchedEpisode receives both maps and may return null, which
                        // the UI step receives as "no episode".
                        finalTargetEpisode = SerieDetailsActivity.findNextUnwatchedEpisode(episodesPerSeasonMap, episodeProgressMap)
                        if (finalTargetEpisode != null) {
                            Log.d("SerieDetailsActivity", "setupStartResumeButton (Executor) - Épisode à COMMENCER trouvé: ${finalTargetEpisode.id} (S${finalTargetEpisode.seasonNumber}E${finalTargetEpisode.episodeNumber})")
                        } else {
                            Log.w("SerieDetailsActivity", "setupStartResumeButton (Executor) - Aucun épisode trouvé, même pas le premier non vu.")
                        }
                    }
                    if (finalTargetEpisode != null) {
                        Log.d("SerieDetailsActivity", "setupStartResumeButton (Executor) - Préparation UI -> Épisode: ${finalTargetEpisode.id}, Reprendre: $finalIsResuming")
                    } else {
                        Log.d("SerieDetailsActivity", "setupStartResumeButton (Executor) - Préparation UI -> Aucun épisode")
                    }
                    val targetEpisodeFinal = finalTargetEpisode
                    val isResumingFinal = finalIsResuming
                    // The button, the chosen episode (possibly null) and the resume flag are
                    // passed to the UI step on the main thread.
                    serieDetailsActivity.runOnUiThread(androidx.fragment.app.UiStepRunnable(2, serieDetailsActivity, targetEpisodeFinal, materialButton, isResumingFinal))
                } catch (e4: Exception) {
                    Log.e("SerieDetailsActivity", "setupStartResumeButton (Executor) - Erreur recherche épisode pour bouton", e4)
                    // Any exception during the search posts a separate fallback task for the
                    // button instead of the UI step.
                    serieDetailsActivity.runOnUiThread(PairTaskRunnable(serieDetailsActivity, materialButton, 18))
                }
            }
            16 -> {
                val updateService = target as UpdateService
                val arrayList6 = payload as ArrayList<EPGEntity>
                val intArray = extra as IntArray
                val phase1Done = secondary as AtomicInteger
                // A positive value lowers this thread's scheduling priority below the default.
                Process.setThreadPriority(10)
                try {
                    // When shouldContinueUpdate returns false the batch is skipped, but finally
                    // still counts it as finished.
                    if (updateService.shouldContinueUpdate()) {
                        val inserted = updateService.saveEpgBatch(arrayList6)
                        if (inserted > 0) {
                            // intArray[0] is a total that other workers share, and locking on the
                            // array keeps the read-add-write steps from interleaving. The log
                            // fires only when the total lands exactly on a multiple of 10000: 9500
                            // plus 500 logs, 9500 plus 600 does not.
                            synchronized(intArray) {
                                intArray[0] += inserted
                                if (intArray[0] % 10000 == 0) {
                                    Log.d("UpdateService", "[EPG] ${intArray[0]} programmes insérés")
                                }
                            }
                        }
                    }
                } catch (e5: Exception) {
                    Log.e("UpdateService", "[EPG] Erreur insertion batch", e5)
                } finally {
                    // Decremented exactly once per run, whether the batch was inserted, skipped or
                    // failed.
                    phase1Done.decrementAndGet()
                }
            }
            17 -> {
                val videoPlayerActivity = target as VideoPlayerActivity
                if (videoPlayerActivity.relatedAdapter == null) {
                    Log.e("VideoPlayerActivity", "[RelatedContent] relatedContentAdapter est null lors de la mise à jour des épisodes !")
                    return
                }
                Log.d("VideoPlayerActivity", "[RelatedContent] Appel updateData pour épisodes (Thread UI)")
                // The episode list, current episode and string are passed to updateData unchanged
                // and may be null.
                videoPlayerActivity.relatedAdapter!!.updateData(payload as ArrayList<EpisodeEntity>?, extra as EpisodeEntity?, secondary as String?)
                Log.d("VideoPlayerActivity", "[RelatedContent] Fin updateData pour épisodes")
            }
            18 -> {
                val videoPlayerActivity2 = target as VideoPlayerActivity
                val str8 = payload as String?
                val str9 = extra as String?
                val str10 = secondary as String?
                try {
                    // Only groups of track type 3 are searched. In each group, the first track
                    // whose language, label and MIME type match is chosen, and a null criterion
                    // matches any value.
                    for (group in videoPlayerActivity2.player.currentTracks.groups) {
                        if (group.type == 3) {
                            var groupIndex = 0
                            while (true) {
                                if (groupIndex < group.length) {
                                    val trackFormat = group.getTrackFormat(groupIndex)
                                    // Example: language "fr" with label and MIME null picks the
                                    // first type-3 track whose language is "fr".
                                    val matchLang = str8 == null || Objects.equals(trackFormat.language, str8)
                                    val matchLabel = str9 == null || Objects.equals(trackFormat.label, str9)
                                    val matchMime = str10 == null || Objects.equals(trackFormat.sampleMimeType, str10)
                                    if (matchLang && matchLabel && matchMime) {
                                        // The override replaces every earlier override of type 3
                                        // and re-enables that type. The preferred text language is
                                        // set to the requested one, or to empty when it is null.
                                        val override = TrackSelectionOverride(group.mediaTrackGroup, ImmutableList.of(groupIndex))
                                        videoPlayerActivity2.player.trackSelectionParameters = videoPlayerActivity2.player.trackSelectionParameters
                                            .buildUpon()
                                            .clearOverridesOfType(3)
                                            .setTrackTypeDisabled(3, false)
                                            .setOverrideForType(override)
                                            .setPreferredTextLanguage(str8 ?: "")
                                            .build()
                                        // The method stops at the first match. If nothing matches,
                                        // the track selection parameters are left unchanged.
                                        return
                                    }
                                    groupIndex++
                                } else {
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Subtitle selection failures are ignored
                }
            }
            19 -> {
                val rating = target as String?
                val ratingBar = payload as RatingBar
                val ratingText = extra as TextView
                val ratingContainer: View = secondary as LinearLayout
                // The rating is read as a score out of ten. The bar shows half of it and the text
                // shows one decimal in the default locale: "7.4" gives 3.7 on the bar and
                // "7.4/10", which a comma-decimal locale prints as "7,4/10".
                if (rating != null && rating.isNotEmpty()) {
                    try {
                        val parseFloat = rating.toFloat()
                        ratingBar.rating = parseFloat / 2.0f
                        ratingText.text = String.format(Locale.getDefault(), "%.1f/10", parseFloat)
                        ratingContainer.visibility = View.VISIBLE
                    } catch (e: NumberFormatException) {
                        // A value that does not parse hides the container, just as a null or empty
                        // rating does.
                        ratingContainer.visibility = View.GONE
                    }
                } else {
                    ratingContainer.visibility = View.GONE
                }
            }
            20 -> {
                val serieId = payload as String?
                val fallbackTitle = extra as String?
                val textView = secondary as TextView
                val videoPlayerActivity3 = target as VideoPlayerActivity
                // The series title is posted to the activity's handler. It falls back to extra
                // when no series is found or its title is null or empty.
                val handler = videoPlayerActivity3.handler
                try {
                    val serieEntity = AppDatabase.getInstance(videoPlayerActivity3.applicationContext).getSerieDao().findByIdString(serieId)
                    val title = if (serieEntity != null && !serieEntity.title.isNullOrEmpty()) {
                        serieEntity.title
                    } else {
                        fallbackTitle
                    }
                    handler.post(TextViewUpdater(title, textView, 2))
                } catch (e: Exception) {
                    // After any exception from the lookup, the fallback title is posted through
                    // the other TextViewUpdater variant.
                    handler.post(TextViewUpdater(fallbackTitle, textView, 3))
                }
            }
            21 -> {
                val filmHistoryAdapter = target as FilmHistoryAdapter
                val filmEntity = payload as FilmEntity
                val filmViewHolder = extra as FilmViewHolder?
                val filmsActivity = secondary as FilmsActivity
                val context2 = filmHistoryAdapter.context
                try {
                    // A new thread starts only when the database reports itself available.
                    // showFilmDetails runs right after, without waiting for that thread, even if
                    // the availability check threw.
                    if (AppDatabase.isAvailable(context2)) {
                        val appDatabase = AppDatabase.getInstance(context2)
                        val thread = Thread(com.google.firebase.firestore.core.LoadStepRunnable(filmHistoryAdapter, appDatabase, filmEntity, filmViewHolder, filmsActivity, 4))
                        thread.start()
                    }
                } catch (e2: Exception) {
                    Log.e("FilmsHistoryAdapter", "Erreur lors de l'accès à la base de données", e2)
                }
                filmsActivity.showFilmDetails(filmEntity)
            }
            22 -> {
                val filmHistoryAdapter2 = target as FilmHistoryAdapter
                val serieEntity = payload as SerieEntity
                val filmViewHolder2 = extra as FilmViewHolder?
                val filmsActivity2 = secondary as FilmsActivity
                val context3 = filmHistoryAdapter2.context
                try {
                    // Same as branch 21 but for a series: the background thread uses variant 3,
                    // and the series details are shown without waiting for it.
                    if (AppDatabase.isAvailable(context3)) {
                        val appDatabase2 = AppDatabase.getInstance(context3)
                        val thread2 = Thread(com.google.firebase.firestore.core.LoadStepRunnable(filmHistoryAdapter2, appDatabase2, serieEntity, filmViewHolder2, filmsActivity2, 3))
                        thread2.start()
                    }
                } catch (e2: Exception) {
                    Log.e("FilmsHistoryAdapter", "Erreur lors de l'accès à la base de données", e2)
                }
                filmsActivity2.showSerieDetails(serieEntity)
            }
            else -> {
                // Every remaining taskId lands here. Each scheduler first cancels the work with
                // this workSpecId, and only then does Schedulers.schedule run with the
                // configuration, database and the same scheduler list.
                @Suppress("UNCHECKED_CAST")
                val schedulers = target as List<Scheduler>
                for (scheduler in schedulers) {
                    scheduler.cancel((payload as WorkGenerationalId).workSpecId)
                }
                Schedulers.schedule(extra as Configuration, secondary as WorkDatabase, schedulers)
            }
        }
    }
}
