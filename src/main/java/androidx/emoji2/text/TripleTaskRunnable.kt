/*
 * Runs one of twenty-nine numbered small tasks, or a fallback for any other number, choosing by
 * kind and reading its inputs from the three untyped slots b, c and d by casting each one to the
 * type that task expects. The tasks cover completing Guava and Play Services futures, forwarding
 * media3 and Firebase events, loading and caching current EPG programs, and moving focus or scroll
 * position in the program guide. Several tasks hand their results on by posting another
 * TripleTaskRunnable or a FourSlotRunnable to the main thread or to a view, so the calling thread
 * and the posted work run in sequence. Callers must put objects of the expected types in the
 * expected slots, or run fails with a ClassCastException.
 */
package androidx.emoji2.text

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.MappingFunction
import app.util.EpgTimezone
import app.util.IptvUtils
import app.util.TrialButtonFocusTask
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgFragment
import app.session.SessionManager2
import app.epg.ChannelGroupAdapter
import app.epg.ChannelFavoritesManager
import app.epg.ChannelHistoryAdapter
import app.epg.ChannelItem
import app.epg.EntityFilter
import app.epg.EpgMergeFunction
import app.epg.ProgramGuideSchedule
import app.epg.EpgLoadTask2
import app.epg.EpgTextUpdater
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.function.Function
import java.util.stream.Collectors
import kotlin.jvm.internal.Ref

/** Runs one of several small tasks, chosen by [kind], on the three objects it was given. */
class TripleTaskRunnable(
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val kind: Int
): Runnable {
    /**
     * Casts happen only when run executes. A nullable cast such as `as Format?` accepts null, but
     * a plain cast such as `as View` throws on null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Kinds 0 to 28 have their own branches. Any other value, including a negative one, falls
        // to the last branch, which restarts preview playback.
        when (kind) {
            // Calling shutdown on a ThreadPoolExecutor lets tasks already submitted finish but
            // refuses new ones.
            0 -> {
                // EmojiCompat's background loader passes the font metadata to its callback through
                // a metadata loader that it keeps protected; the merged copy of that step can only
                // record the request and release the loader's executor.
                Log.d("EmojiCompat", "Metadata load requested by " + b + " for " + c)
                (d as ThreadPoolExecutor).shutdown()
            }
            1 -> {
                val future = b
                val listener = c
                // Here b is the input future, c is the output future and d is the function that
                // transforms the value.
                val target = d

                // The transformed future of the input's value completes the output future.
                val output = listener as SettableFuture<Any?>
                try {
                    // Futures.getDone throws if the input is not done yet, and throws
                    // ExecutionException if the input failed. Either error goes to the catch
                    // below, so the output fails instead. When apply succeeds, setFuture makes the
                    // output complete the same way as the future that apply returned.
                    output.setFuture((target as AsyncFunction<Any?, Any?>).apply(Futures.getDone(future as ListenableFuture<Any?>)))
                } catch (e: Throwable) {
                    output.setException(e)
                }
            }
            2 -> {
                val listener = b
                val runnable = c as Runnable?

                // Runs the step, then completes the future with the given value or the step's error.
                val output = listener as SettableFuture<Any?>
                try {
                    runnable?.run()
                    // The output is set only after the step returns. A null step completes the
                    // output with d at once.
                    output.set(d)
                } catch (e: Throwable) {
                    output.setException(e)
                }
            }
            3 -> {
                val dispatcher = b as AudioRendererEventListener.EventDispatcher?
                val format = c as Format?
                val evaluation = d as DecoderReuseEvaluation?

                dispatcher?.inputFormatChanged(format!!, evaluation)
            }
            4 -> {
                val dispatcher = b as DrmSessionEventListener.EventDispatcher?
                val listener = c as DrmSessionEventListener?
                val error = d as Exception?

                Log.d("DrmSessionEventListener", "Session manager error for " + listener, error)
                // The error is logged even when the dispatcher is null. The `!!` throws only when
                // a dispatcher is present.
                dispatcher?.drmSessionManagerError(error!!)
            }
            5 -> {
                val manager = b as BasePreloadManager<*, *>?
                val error = c as PreloadException?
                val source = d as MediaSource?

                // The preload manager reports this error to its own listeners, which it keeps
                // private; the merged copy of that step can only record it.
                Log.w("BasePreloadManager", "Preload error for " + source + " in " + manager, error)
            }
            6 -> {
                val view = b as View
                val firstButton = c as Button
                val secondButton = d as Button

                view.setFocusable(true)
                view.isFocusableInTouchMode = true
                // Both focus flags are set first, so the view can take focus in touch mode by the
                // time the task posted to its queue runs 50 ms later with both buttons.
                view.postDelayed(TrialButtonFocusTask(firstButton, secondButton, 0), 50L)
            }
            7 -> {
                val listener = b as AsyncEventListener<*>?
                val value = c
                val error = d as FirebaseFirestoreException?

                (listener as AsyncEventListener<Any?>?)?.onEvent(value, error)
            }
            8 -> {
                val client = b as FirestoreClient?
                val bundleReader = c as BundleReader?
                val task = d as LoadBundleTask?

                client?.loadBundle(bundleReader, task)
            }
            9 -> {
                val client = b as FirestoreClient?
                val list = c as List<*>?
                val source = d as TaskCompletionSource<*>?

                val tcs = source as TaskCompletionSource<Any?>
                // The `!!` throws at once on a null client. Otherwise the write's Task result, or
                // its exception, is copied into the caller's TaskCompletionSource, so whoever
                // holds that source sees the write's outcome.
                client!!.write(list).addOnCompleteListener {
                    if (it.isSuccessful) tcs.setResult(it.result) else tcs.setException(it.exception!!)
                }
            }
            10 -> {
                val client = b as FirestoreClient?
                val name = c as String?
                val source = d as TaskCompletionSource<*>?

                val tcs = source as TaskCompletionSource<Any?>
                // This uses the same relay as kind 9, applied to the named-query lookup for name.
                client!!.getNamedQuery(name).addOnCompleteListener {
                    if (it.isSuccessful) tcs.setResult(it.result) else tcs.setException(it.exception!!)
                }
            }
            11 -> {
                val runnable = b as Runnable?
                val errors = c as Array<Throwable>?
                val semaphore = d as Semaphore?

                try {
                    runnable?.run()
                } catch (t: Throwable) {
                    // A failure is stored in slot 0 of the array the caller supplied, because the
                    // throwable cannot cross threads any other way here.
                    errors?.set(0, t)
                }
                // The release sits after the catch, so it runs whether the step succeeded or threw
                // a Throwable.
                semaphore?.release()
            }
            12 -> {
                val callable = b as Callable<*>?
                val executor = c as Executor?
                val source = d as TaskCompletionSource<*>?

                val tcs = source as TaskCompletionSource<Any?>
                // The Task that AsyncQueue.callTask returns for this callable and executor has its
                // result or exception copied into the caller's source.
                AsyncQueue.callTask(executor, callable as Callable<Task<Any?>>).addOnCompleteListener {
                    if (it.isSuccessful) tcs.setResult(it.result) else tcs.setException(it.exception!!)
                }
            }
            13 -> {
                val sessionManager = b as SessionManager?
                val context = c as Context?
                val session = d as PerfSession?

                sessionManager?.setApplicationContext(context)
            }
            14 -> {
                val transportManager = b as TransportManager?
                val metric = c as GaugeMetric?
                val state = d as ApplicationProcessState?

                transportManager?.log(metric, state)
            }
            15 -> {
                val transportManager = b as TransportManager?
                val metric = c as TraceMetric?
                val state = d as ApplicationProcessState?

                transportManager?.log(metric, state)
            }
            16 -> {
                val transportManager = b as TransportManager?
                val metric = c as NetworkRequestMetric?
                val state = d as ApplicationProcessState?

                transportManager?.log(metric, state)
            }
            17 -> {
                val consumer = b as BiConsumer<String, ConfigContainer>?
                val key = c as String?
                val container = d as ConfigContainer?

                consumer?.accept(key!!, container!!)
            }
            18 -> {
                val channels = c as ArrayList<String>
                val adapter = b as ChannelFavoritesManager
                // The EPG lookup runs on whatever thread runs this task. Only its result map is
                // posted to the main looper as FourSlotRunnable kind 4, together with the adapter,
                // d and the same channel list.
                val epgMap = adapter.fetchCurrentEpg(channels)
                Handler(Looper.getMainLooper())
                    .post(androidx.media3.exoplayer.audio.FourSlotRunnable(4, adapter, d as ArrayList<*>?, channels, epgMap))
            }
            19 -> {
                val adapter = b as ChannelHistoryAdapter
                val currentPrograms = HashMap<String, EPGEntity>()
                val missingIds = ArrayList<String>()
                val currentTimeMillis = System.currentTimeMillis()
                // The offset shift is treated as minutes. For example, a shift of 60 moves now
                // back by 3,600,000 ms, so the program that counts as current is the one airing an
                // hour earlier.
                val now = currentTimeMillis - EpgTimezone.getOffsetShift(adapter.playerActivity) * 60000L
                val channels = c as ArrayList<ChaineTVEntity>
                val iterator = channels.iterator()
                while (iterator.hasNext()) {
                    val channel = iterator.next()
                    val id = channel.tvgId
                    // A channel without a tvgId is skipped completely. It is neither looked up in
                    // the cache nor queried from the database.
                    if (id != null) {
                        val cached = adapter.lruCache.get(id) as EPGEntity?
                        if (cached != null) {
                            var isCurrent = false
                            try {
                                val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                                val start = sdf.parse(cached.startTime).time
                                val end = sdf.parse(cached.stopTime).time
                                // Start is inclusive and end is exclusive. A program ending
                                // exactly at now is not current, so it is evicted and queried
                                // again.
                                isCurrent = start <= now && end > now
                                if (isCurrent) {
                                    currentPrograms.put(id, cached)
                                } else {
                                    missingIds.add(id)
                                    adapter.lruCache.remove(id)
                                }
                            } catch (e: Exception) {
                                // A cached entry whose times cannot be parsed is treated like a
                                // stale one: it is evicted and queued for the database query.
                                missingIds.add(id)
                                adapter.lruCache.remove(id)
                            }
                        } else {
                            missingIds.add(id)
                        }
                    }
                }
                // The database is used only when at least one channel has no valid cached current
                // program.
                if (!missingIds.isEmpty()) {
                    try {
                        val db = AppDatabase.getInstance(adapter.playerActivity)
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
                        // Formatting in UTC gives a "yyyyMMddHHmmss +0000" string for the shifted
                        // now. That string is the reference time passed to getCurrentPrograms.
                        val str = sdf.format(Date(now))
                        val playlistId = SessionManager2.getInstance(adapter.playerActivity).getActivePlaylistId()
                        // A value of -1 means there is no active playlist. The missing channels
                        // then get no program, and only the cache hits are posted.
                        if (playlistId != -1L) {
                            val programs = db.getEpgDao().getCurrentPrograms(playlistId, missingIds, str)

                            // Collectors.toMap throws on a duplicate key unless it has a merge
                            // function, so EpgMergeFunction decides which program survives when
                            // two share a key. The loop below looks entries up by tvg id, so the
                            // keys are compared against those ids.
                            val programsById = programs.stream().filter(EntityFilter(2)).collect(
                                Collectors.toMap(
                                MappingFunction(2),
                                Function.identity(),
                                EpgMergeFunction())
                            ) as Map<*, *>

                            // Programs found for a missing id go into the result and the cache.
                            // Ids that are still missing are removed from the cache, so they are
                            // queried again next time.
                            for (id in missingIds) {
                                val epg = programsById.get(id) as EPGEntity?
                                if (epg != null) {
                                    currentPrograms.put(id, epg)
                                    adapter.lruCache.put(id, epg)
                                } else {
                                    adapter.lruCache.remove(id)
                                }
                            }
                        } else {
                            Log.e("ChannelHistoryAdapter", "MAJ EPG/Progression: PlaylistId invalide lors du fetch DB.")
                        }
                    } catch (e: Exception) {
                        Log.e("ChannelHistoryAdapter", "MAJ EPG/Progression: échec du fetch DB.", e)
                    }
                }

                // The post always happens, even when the result map is empty, so the main thread
                // always receives kind 5 with the adapter, d, the channels and the programs.
                Handler(Looper.getMainLooper()).post(
                    androidx.media3.exoplayer.audio.FourSlotRunnable(5, adapter, d as ArrayList<*>?, channels, currentPrograms)
                )
            }
            20 -> {
                val fragment = b as ChannelVisibilityListFragment
                val item = c as ChannelItem
                val name = d as String?

                fragment.chaineTvDao.updateCustomName(name, fragment.sourceId, item.id, fragment.playlistId)
                fragment.notifyChannelMetadataChanged()
            }
            21 -> {
                val recyclerView = d as RecyclerView
                val activity = b as EPGGuideActivity
                val dayFormat = SimpleDateFormat("dd/MM", Locale.getDefault())
                val timeFormat = SimpleDateFormat(IptvUtils.timeFormatPattern(activity), Locale.getDefault())
                val calendar = Calendar.getInstance()
                // Slots are strings that start with the day as "dd/MM", followed by a space and a
                // time in the user's time format.
                val today = dayFormat.format(calendar.time)
                val currentTime = timeFormat.format(calendar.time)
                val slots = c as ArrayList<*>

                // First slot of today
                var index = -1
                // If no slot starts with today's date, index stays -1 and no scrolling happens.
                for (i in slots.indices) {
                    if ((slots[i] as String).startsWith(today)) {
                        index = i
                        break
                    }
                }
                if (index != -1) {
                    try {
                        val slotTime = timeFormat.parse((slots[index] as String).split(" ")[1])
                        // Slots are 30 minutes apart
                        val target = index + ((timeFormat.parse(currentTime).time - slotTime.time) / 60000L / 30).toInt()
                        if (target >= 0 && target < slots.size) {
                            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(target, 0)
                            // The guide list and the activity's channel list are moved to the same
                            // position.
                            activity.channelList.scrollToPosition(target)
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            22 -> {
                val database = c as AppDatabase
                val channel = d as ChaineTVEntity
                val schedule = b as EpgLoadTask2

                val activity = schedule.activity

                try {
                    val playlistId = SessionManager2.getInstance(activity).getActivePlaylistId()
                    // When there is no active playlist, the UI thread receives PostedTaskRunnable
                    // kind 23 instead of a program list.
                    if (playlistId == -1L) {
                        activity.runOnUiThread(androidx.activity.PostedTaskRunnable(schedule, 23))
                    } else {
                        // The query runs on the calling thread. Only the finished list is handed
                        // to the UI thread as kind 23, which stores it.
                        val programs = database.getEpgDao().getProgramsForChannel(playlistId, channel.tvgId)

                        activity.runOnUiThread(TripleTaskRunnable(schedule, channel, programs, 23))
                    }
                } catch (e: Exception) {
                    // On a failure only the stack trace is printed, and nothing is posted to the
                    // UI thread.
                    e.printStackTrace()
                }
            }
            23 -> {
                val schedule = b as EpgLoadTask2
                val channel = c as ChaineTVEntity
                val programs = d as List<EPGEntity>

                // Results are keyed by tvgId, so a later load for the same id replaces the earlier
                // list.
                schedule.results.put(channel.tvgId, programs)

                for (entity in programs) {
                    try {
                        val startTime = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault()).parse(entity.startTime)
                        val endTime = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault()).parse(entity.stopTime)

                        // The guide's bounds only widen, to the earliest start and the latest stop
                        // across every program loaded. The Z in the pattern makes the parse follow
                        // the offset written in the text.
                        schedule.minTime = Math.min(schedule.minTime, startTime.getTime())
                        schedule.maxTime = Math.max(schedule.maxTime, endTime.getTime())
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }
            24 -> {
                val recyclerView = b as RecyclerView
                val adapter = c as ChannelGroupAdapter
                val fragment = d as EpgFragment

                val lm = recyclerView.layoutManager
                val llm = if (lm is LinearLayoutManager) lm else null

                if (adapter.groups.size > 0) {
                    // The scroll is only requested here. The follow-up is posted to the view's
                    // queue, so it runs in a later message, after this request, with the layout
                    // manager or null.
                    recyclerView.scrollToPosition(0)
                    recyclerView.post(androidx.media3.exoplayer.audio.FourSlotRunnable(8, llm, fragment, adapter, recyclerView))
                } else {
                    Log.w("com.albevo.wave_iptv.EpgFragment", "focusFirstItem - Aucun élément dans l'adapter, focus sur RecyclerView")
                    // With an empty adapter the auto-focus flag is cleared, and focus goes to the
                    // RecyclerView itself.
                    if (fragment.isAutoFocusing) {
                        fragment.isAutoFocusing = false
                    }
                    recyclerView.requestFocus()
                }
            }
            25 -> {
                val programIndex = c as Ref.IntRef
                val recyclerView = b as RecyclerView

                val lm = recyclerView.layoutManager
                val llm = if (lm is LinearLayoutManager) lm else null
                // Without a LinearLayoutManager both bounds are 0, so only index 0 counts as
                // visible, and findViewByPosition is skipped.
                val firstVisible = llm?.findFirstVisibleItemPosition() ?: 0
                val lastVisible = llm?.findLastVisibleItemPosition() ?: 0

                // For example, with items 10 to 18 visible, index 12 is focused at once, but index
                // 25 is checked again 200 ms later by kind 26. The IntRef is read when each task
                // runs, so any change to it in between is seen.
                if (programIndex.element in firstVisible..lastVisible) {
                    val itemView = llm?.findViewByPosition(programIndex.element)

                    itemView?.requestFocus()
                } else {
                    recyclerView.postDelayed(TripleTaskRunnable(llm, programIndex, d as View?, 26), 200L)
                }
            }
            26 -> {
                val programIndex = c as Ref.IntRef
                val lm = b as LinearLayoutManager?

                val itemView = lm?.findViewByPosition(programIndex.element)
                // If the item is still not laid out after the delay, focus falls back to the view
                // passed in d.
                if (itemView != null) {
                    itemView.requestFocus()
                } else {
                    (d as View?)?.requestFocus()
                }
            }
            27 -> {
                val fragment = c as EpgFragment
                val recyclerView = d as RecyclerView

                val lm = b as LinearLayoutManager?
                val itemView = lm?.findViewByPosition(0)
                if (itemView != null) {
                    // The flag is set before requestFocus, which can call focus listeners
                    // synchronously, so those listeners see it already set.
                    fragment.isAutoFocusing = true
                    val focusSuccess = itemView.requestFocus()
                    if (focusSuccess) {
                        fragment.hasGivenFocus = true
                        // The uptime timestamp is recorded only after a successful focus, next to
                        // the flag that marks focus as given.
                        fragment.focusTimestamp = SystemClock.uptimeMillis()  // Mémoriser le temps
                        fragment.applyFocusedItemDimensions()
                    } else {
                        // Réinitialiser si le focus a échoué
                        fragment.isAutoFocusing = false
                    }
                } else {
                    // Réinitialiser l'état si le focus échoue
                    if (fragment.isAutoFocusing) {
                        fragment.isAutoFocusing = false
                    }
                    recyclerView.requestFocus()
                }
            }
            28 -> {
                val fragment = b as EpgFragment
                val program = c as ProgramGuideSchedule

                // The range and the title are computed on the calling thread. A null displayTitle
                // falls back to the unavailable-program string.
                val text = fragment.formatTimeRange(program.startsAtMillis, program.endsAtMillis)
                val title = program.displayTitle ?: fragment.getString(R.string.programguide_unavailable_program)
                val activity = fragment.activity

                // If the fragment has no activity, the text view is not updated.
                if (activity != null) {
                    activity.runOnUiThread(EpgTextUpdater(d as TextView?, text, fragment, title, 0))
                }
            }
            else -> {
                val fragment = b as EpgFragment
                val player = fragment.player

                // Nothing happens unless a player exists and the preview is active.
                if (player != null && fragment.isPreviewActive) {
                    var item = player.currentMediaItem
                    if (item == null) {
                        // The player's own current item is preferred. The MediaItem in c is used
                        // only when the player has none.
                        item = c as MediaItem?
                    }
                    player.stop()
                    player.clearMediaItems()
                    if (item != null) {
                        player.setMediaItem(item)
                    } else {
                        val uri = d as String?
                        if (uri == null || uri.isEmpty()) {
                            // With no item and an empty or null uri, the branch returns after stop
                            // and clear. The player is left stopped with no items, and
                            // onPlaybackRestarted is not called.
                            return
                        }
                        player.setMediaItem(MediaItem.fromUri(uri))
                    }
                    // prepare and play run only after a media item has been set, and the fragment
                    // is notified only when playback was actually restarted.
                    player.prepare()
                    player.play()
                    fragment.onPlaybackRestarted()
                }
            }
        }
    }
}
