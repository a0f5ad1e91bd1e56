/*
 * Implements one View.OnLongClickListener shared by several screens: kind picks a branch, target
 * is cast to that branch's adapter, holder or activity, and payload to the pressed item or holder.
 * Branches 0, 1, 5 and 6 inflate a tooltip, store the new PopupWindow on the owning adapter so
 * later presses can dismiss it, and wire its buttons to other listener classes. Branch 2 and the
 * final branch pass the press to a callback held by the adapter. Branch 3 toggles a group's lock
 * state through a background task, and branch 4 builds a player Intent. A target of the wrong type
 * for its kind fails with a ClassCastException at the first cast.
 */
package app.epg

import androidx.recyclerview.widget.RecyclerView

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.adapters.FilmHistoryAdapter
import app.adapters.KeyHandler
import app.adapters.KeywordViewHolder
import app.adapters.OnTouchDispatcher
import app.adapters.ClickHandler as OptionClickListener
import app.model.ActionItem
import app.session.FilmDaoImpl
import app.session.GroupLockUpdateTask
import app.util.ActionClickListener
import app.util.IptvUtils
import app.util.MultiTypeAdapter
import app.util.SheetPostTask
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Shared long-click listener; kind selects which screen's handler runs.
class ItemLongClickListener3(
    val target: Any?,
    val payload: Any?,
    val kind: Int
) : View.OnLongClickListener {
    /**
     * Returns true to consume the long press, so no ordinary click follows. False comes only from
     * the early exits in branches 2, 3 and 4, and it lets the event go on to other handlers.
     */
    override fun onLongClick(view: View): Boolean = when (kind) {
        0 -> {
            val adapter = target as ChannelHistoryAdapter
            // Closes any tooltip already open from this adapter before the stored reference is
            // replaced below.
            adapter.dismissPopup()
            val item = payload as ChannelHistoryItem?
            if (item == null || item.channel == null) {
                // A missing item or channel only logs; the branch still returns true, so the press
                // is consumed with nothing shown.
                Log.w("ChannelHistoryAdapter", "Item ou channel null lors de l'affichage du tooltip")
            } else {
                val tooltipView = LayoutInflater.from(adapter.playerActivity).inflate(R.layout.channel_delete_tooltip, null)
                // The last argument makes the popup focusable, so key and D-pad events reach the
                // tooltip while it is shown.
                val popup = PopupWindow(tooltipView, WRAP_CONTENT, WRAP_CONTENT, true)
                // Kept on the adapter so its dismissPopup can close this popup on the next long
                // press.
                adapter.popupWindow = popup
                popup.setAnimationStyle(android.R.style.Animation_Dialog)
                tooltipView.setOnClickListener(ChannelHistoryClickListener(adapter, item, 1))
                tooltipView.setOnFocusChangeListener(ViewFocusListener(adapter, 2))
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                // Centers the tooltip horizontally over the pressed view and puts it 20 px above
                // the view's top edge. The tooltip's width and height are read as they stand when
                // this line runs.
                popup.showAtLocation(view, android.view.Gravity.NO_GRAVITY, location[0] + view.width / 2 - tooltipView.width / 2, location[1] - tooltipView.height - 20)
                // Gives the tooltip focus, so a remote's select key fires the click listener set
                // above.
                tooltipView.requestFocus()
            }
            true
        }
        1 -> {
            val adapter = target as FilmsAdapter
            adapter.dismissPopup()
            // The pressed view is saved on the adapter as the popup's anchor.
            adapter.popupAnchor = view
            val tooltipView = adapter.inflater.inflate(R.layout.film_options_tooltip, null)
            val title = tooltipView.findViewById<TextView>(R.id.tvTooltipTitle)
            val item = payload
            // Films show their name and series their extraInfo; any other payload gets an empty
            // title.
            val name = if (item is FilmEntity) item.name else if (item is SerieEntity) item.extraInfo else ""
            val ctx = adapter.context
            title.setText(ctx.getString(R.string.ui_options))
            val titleView = tooltipView.findViewById<TextView>(R.id.tvContentTitle)
            titleView.setText(name)
            titleView.setSelected(true)
            titleView.post(ViewActionRunnable2(titleView, 1))
            val favButton = tooltipView.findViewById<LinearLayout>(R.id.llFavoriteOption)
            val favIcon = tooltipView.findViewById<ImageView>(R.id.ivFavoriteIcon)
            val favText = tooltipView.findViewById<TextView>(R.id.tvFavoriteOption)
            if (item is FilmEntity) {
                // The favourite button stays disabled while the favourite lookup runs. The binder
                // receives the icon, text and button so it can update them when the answer comes
                // back.
                favButton.setEnabled(false)
                val queryListener = FavoriteStarBinder(
                    adapter, favIcon, favText, favButton, item, item, 0
                )
                // Films are looked up by streamId. Series go through queryFavoriteChannel with
                // their seriesId.
                FavoritesManager.getInstance3(ctx).queryFavoriteFilm(item.streamId, queryListener)
            } else if (item is SerieEntity) {
                favButton.setEnabled(false)
                val queryListener = FavoriteStarBinder(
                    adapter, favIcon, favText, favButton, item, item, 1
                )
                FavoritesManager.getInstance3(ctx).queryFavoriteChannel(item.seriesId, queryListener)
            }
            // Typed as nullable and null-checked, so the group option is handled only when the
            // inflated layout contains it.
            val addToGroupOption = tooltipView.findViewById<LinearLayout?>(R.id.llAddToGroupOption)
            if (addToGroupOption != null) {
                var hasUserGroups = false
                val listener = adapter.itemKeyHandler
                if (listener != null) {
                    val activity = listener as FilmsActivity
                    // The cache key picks the group list for the item's type; any other payload
                    // type leaves the option hidden.
                    val cacheKey = if (item is SerieEntity) "SERIE" else if (item is FilmEntity) "VOD" else null
                    if (cacheKey != null) {
                        hasUserGroups = activity.getCachedGroupItems(cacheKey).isNotEmpty()
                        // An empty cache starts a refresh, but the option stays hidden for this
                        // press. It can appear on a later long press once the cache has groups.
                        if (!hasUserGroups) activity.refreshGroupItemCache()
                    }
                }
                // 0 and 8 are View.VISIBLE and View.GONE.
                addToGroupOption.setVisibility(if (hasUserGroups) 0 else 8)
                if (hasUserGroups) {
                    addToGroupOption.setOnClickListener(ActionClickListener(adapter, item, view, 1))
                } else {
                    // Clears any listener, so a hidden option can't trigger an add-to-group
                    // action.
                    addToGroupOption.setOnClickListener(null)
                }
            }
            val watchedOption = tooltipView.findViewById<LinearLayout>(R.id.llWatchedOption)
            // Hidden first. The watched check below runs in the background and sends its result to
            // a callback that holds this view.
            watchedOption.setVisibility(8)
            EpisodeProgressInserter.getInstance()
            val watchedCallback = WatchedStatusCallback(adapter, watchedOption, item, 1)
            // A new single-thread executor runs the watched check, so the popup shows without
            // waiting for it.
            Executors.newSingleThreadExecutor().execute(ActivityLaunchTask(ctx, item, watchedCallback, 8))
            tooltipView.findViewById<LinearLayout>(R.id.llPlayOption).setOnClickListener(ItemClickListener(adapter, item, 0))
            tooltipView.findViewById<LinearLayout>(R.id.llDetailsOption).setOnClickListener(ItemClickListener(adapter, item, 1))
            // Fixed width. It is also used below to keep the popup on screen.
            val popupWidth = adapter.dpToPx(240)
            val popup = PopupWindow(tooltipView, popupWidth, WRAP_CONTENT, true)
            adapter.popup = popup
            popup.setFocusable(true)
            popup.setOutsideTouchable(true)
            popup.setAnimationStyle(android.R.style.Animation_Dialog)
            tooltipView.setElevation(24.0f)
            popup.setOnDismissListener(MultiDismissListener(adapter, 1))
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val screenWidth = ctx.getResources().getDisplayMetrics().widthPixels
            // Keeps the popup inside the screen. Example: if dpToPx(240) gives 480 and dpToPx(16)
            // gives 32, a view at x=1800 on a 1920 px screen overflows (1800+480>1920), so the
            // offset is 1920−1800−480−32 = −392. A view at x=10 gets 32−10 = 22.
            val xOffset = if (location[0] + popupWidth > screenWidth) {
                screenWidth - location[0] - popupWidth - adapter.dpToPx(16)
            } else if (location[0] < adapter.dpToPx(16)) {
                adapter.dpToPx(16) - location[0]
            } else {
                0
            }
            // Combined with Gravity.TOP, this lifts the popup above the pressed view by the view's
            // height plus 80 dp.
            val yOffset = -view.height - adapter.dpToPx(80)
            popup.showAsDropDown(view, xOffset, yOffset, android.view.Gravity.TOP)
            // Posted so the runnable runs after the popup's first layout pass, when the buttons
            // exist on screen.
            tooltipView.post(ActionRunnable(favButton, tooltipView.findViewById<LinearLayout>(R.id.llPlayOption), 6))
            true
        }
        2 -> {
            val adapter = target as GridChannelAdapter
            val holder = payload as ChannelViewHolder2
            // getOrNull covers a stale or -1 adapterPosition during list changes. Returning false
            // leaves the press unconsumed.
            val channel = adapter.channels.getOrNull(holder.adapterPosition) ?: run {
                Log.w("GridChannelAdapter", "Long click on invalid position: ${holder.adapterPosition}")
                return false
            }
            // A channel with no current program gives null. The log line and the callback both
            // accept it.
            val program = adapter.currentPrograms.get((channel as SimpleChannel).channelId)
            Log.d("GridChannelAdapter", "Long clicked on channel: ${channel.name}, program: ${program?.displayTitle}")
            // The adapter's listener gets the pressed view, the channel and its program, which may
            // be null.
            adapter.onChannelLongClickListener.onItemAction(view, channel, program)
            true
        }
        3 -> {
            val adapter = target as MultiTypeAdapter
            val holder = payload as ChannelViewHolder
            val position = holder.adapterPosition
            // -1 is RecyclerView.NO_POSITION: the holder is not bound to a row at the moment.
            if (position == -1) {
                false
            } else {
                val fragment = adapter.source as GroupVisibilityListFragment
                // Until parental data is ready, a long press only shows a message and changes
                // nothing.
                if (!fragment.parentalReady) {
                    fragment.showMessage(fragment.getString(R.string.menu_visibilité_des_groupes))
                } else if (position >= 0 && position < fragment.groups.size) {
                    // Both timestamps must be non-zero. If either is zero, an error toast is shown
                    // instead of starting an update.
                    if (fragment.lastChangeTime != 0L && fragment.lastLoadTime != 0L) {
                        if (!fragment.parentalUnlocked) {
                            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_parental_unlock_required), Toast.LENGTH_SHORT).show()
                            // Focus moves to the parental access button so the user can unlock
                            // right away.
                            fragment.parentalAccessButton?.requestFocus()
                        } else {
                            val item = fragment.groups[position] as PendingRequest
                            val repository = FilmDaoImpl.getInstance(fragment.requireContext())
                            // The request asks for the opposite of the row's current pending flag,
                            // so each long press toggles it.
                            val desiredPending = !item.pending
                            val changeTime = fragment.lastChangeTime
                            val loadTime = fragment.lastLoadTime
                            // The callback gets the row position so that row can be updated when
                            // the task finishes.
                            val callback = SheetPostTask(fragment, item, desiredPending, position)
                            val task = GroupLockUpdateTask(repository, desiredPending, changeTime, loadTime, item.timestamp, callback)
                            (repository.updateAdapter as ExecutorService).execute(task)
                        }
                    } else {
                        val context = fragment.context
                        if (context != null) {
                            Toast.makeText(context, fragment.getString(R.string.toast_erreur_utilisateur_impossible_de), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Every path other than NO_POSITION consumes the press, including the message and
                // toast paths.
                true
            }
        }
        4 -> {
            val options = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS
            val activity = target as SerieDetailsActivity
            val summaryPlaying = activity.summaryView
            // Stops the summary's scrolling before playback starts.
            summaryPlaying?.stopScrolling()
            // A null episode leaves the press unconsumed.
            val episode = payload as EpisodeEntity? ?: return false

            val video = Intent(activity, VideoPlayerActivity::class.java)
            video.putExtra("episodeId", episode.seriesTitle)
            video.putExtra("serieId", activity.serieId)
            video.putExtra("episodeTitle", episode.thumbnail)
            var extension = episode.plot
            // An empty container extension falls back to "mp4". That value is used both in the
            // extra and in the fallback URL below.
            if (extension.isEmpty()) {
                extension = "mp4"
            }
            video.putExtra("container_extension", extension)
            video.putExtra("filmName", "${activity.serie.extraInfo} - S${episode.episodeNumber}E${episode.seasonNumber}")

            // Gestion de la position de reprise (seulement si la vidéo n'est pas vue)
            val progress = activity.episodeProgressMap[episode.seriesTitle] as EpisodeProgressEntity?
            var startPosition: Long = 0
            var shouldResume = false
            // Resume only for partly watched episodes. Example: progress 120000 with isWatched
            // false gives start 120000 and resume true. A watched episode, or progress 0, gives
            // start 0 and resume false.
            if (progress != null && progress.progress > 0 && !progress.isWatched) {
                startPosition = progress.progress
                shouldResume = true
            }
            video.putExtra("start_position", startPosition)
            video.putExtra("should_resume", shouldResume)

            // Connection details come from the Intent that opened this activity. Each one is
            // copied only when present.
            val serverUrl = activity.getIntent().getStringExtra("serverUrl")
            val username = activity.getIntent().getStringExtra("username")
            val password = activity.getIntent().getStringExtra("password")
            if (serverUrl != null) video.putExtra("serverUrl", serverUrl)
            if (username != null) video.putExtra("username", username)
            if (password != null) video.putExtra("password", password)

            // An episode's own image URL is used first. Otherwise a path is built from the three
            // connection values, and only when all three are present.
            val imageUrl = if (!TextUtils.isEmpty(episode.imageUrl)) {
                episode.imageUrl
            } else if (serverUrl != null && username != null && password != null) {
                "${serverUrl}/series/${username}/${password}/${episode.seriesTitle}.${extension}"
            } else {
                null
            }

            // A null image URL is passed as an empty string.
            IptvUtils.openPlayerChooser(activity, video, "${imageUrl ?: ""}")
            true
        }
        5 -> {
            val adapter = target as FilmHistoryAdapter
            adapter.dismissPopup()
            // The pressed view is kept on the adapter as the popup's anchor.
            adapter.anchorView = view
            val tooltipView = adapter.inflater.inflate(R.layout.film_options_tooltip, null)
            val title = tooltipView.findViewById<TextView>(R.id.tvTooltipTitle)
            val favButton = tooltipView.findViewById<LinearLayout>(R.id.llFavoriteOption)
            val favIcon = tooltipView.findViewById<ImageView>(R.id.ivFavoriteIcon)
            val favText = tooltipView.findViewById<TextView>(R.id.tvFavoriteOption)
            val addToGroupOption = tooltipView.findViewById<LinearLayout>(R.id.llAddToGroupOption)
            val watchedOption = tooltipView.findViewById<LinearLayout>(R.id.llWatchedOption)
            val playOption = tooltipView.findViewById<LinearLayout>(R.id.llPlayOption)
            val detailsOption = tooltipView.findViewById<LinearLayout>(R.id.llDetailsOption)
            val item = payload
            val name = if (item is FilmEntity) item.name else if (item is SerieEntity) item.extraInfo else ""
            // Here the header shows the item's name, while branch 1 uses a generic options label.
            title.setText(name)
            val context = adapter.context
            if (item is FilmEntity) {
                favButton.setEnabled(false)
                val queryListener = FavoriteStarBinder(
                    adapter, favIcon, favText, favButton, item, item, 2
                )
                FavoritesManager.getInstance3(context).queryFavoriteFilm(item.streamId, queryListener)
            } else if (item is SerieEntity) {
                favButton.setEnabled(false)
                val queryListener = FavoriteStarBinder(
                    adapter, favIcon, favText, favButton, item, item, 3
                )
                FavoritesManager.getInstance3(context).queryFavoriteChannel(item.seriesId, queryListener)
            }
            if (addToGroupOption != null) {
                var hasUserGroups = false
                val listener = adapter.selectionListener
                if (listener != null) {
                    val activity = listener as FilmsActivity
                    val cacheKey = if (item is SerieEntity) "SERIE" else if (item is FilmEntity) "VOD" else null
                    if (cacheKey != null) {
                        hasUserGroups = activity.getCachedGroupItems(cacheKey).isNotEmpty()
                        if (!hasUserGroups) activity.refreshGroupItemCache()
                    }
                }
                addToGroupOption.setVisibility(if (hasUserGroups) 0 else 8)
                if (hasUserGroups) {
                    // Same group-option rules as branch 1, but with this adapter and a different
                    // action code.
                    addToGroupOption.setOnClickListener(ActionClickListener(adapter, item, view, 14))
                } else {
                    addToGroupOption.setOnClickListener(null)
                }
            }
            watchedOption.setVisibility(8)
            EpisodeProgressInserter.getInstance()
            val watchedCallback = WatchedStatusCallback(adapter, watchedOption, item, 8)
            Executors.newSingleThreadExecutor().execute(ActivityLaunchTask(context, item, watchedCallback, 8))
            // Play is hidden here, so details is the only navigation option.
            playOption.setVisibility(8)
            detailsOption.setOnClickListener(OptionClickListener(adapter, item, 0))
            val popupWidth = WRAP_CONTENT
            val screenWidth = context.getResources().getDisplayMetrics().widthPixels
            val preferredWidth = screenWidth / 2
            val maxWidth = (500 * context.getResources().getDisplayMetrics().density).toInt()
            // Width is half the screen, capped at 500 dp. Example: a 1920 px screen at density 2
            // gives min(960, 1000) = 960 px.
            tooltipView.setLayoutParams(ViewGroup.LayoutParams(minOf(preferredWidth, maxWidth), popupWidth))
            // The popup itself wraps content, so the layout params set above decide its width.
            val popup = PopupWindow(tooltipView, WRAP_CONTENT, WRAP_CONTENT, true)
            adapter.popupWindow = popup
            popup.setFocusable(true)
            popup.setOutsideTouchable(true)
            popup.setAnimationStyle(android.R.style.Animation_Dialog)
            tooltipView.setElevation(24.0f)
            // Key events on the tooltip go to this adapter's key handler.
            tooltipView.setOnKeyListener(KeyHandler(adapter, 0))
            popup.setOnDismissListener(MultiDismissListener(adapter, 2))
            // Offset upward by the pressed view's height plus the tooltip's height as read at this
            // moment.
            popup.showAsDropDown(view, 0, -view.height - tooltipView.height, android.view.Gravity.TOP)
            // Posted so it runs after layout, with the favourite and details buttons as targets.
            tooltipView.post(ActionRunnable(favButton, detailsOption, 6))
            true
        }
        6 -> {
            val adapterItem = target as KeywordViewHolder
            val adapter = adapterItem.owner
            val popup = adapter.popupWindow
            if (popup != null && popup.isShowing) {
                // Any tooltip already showing is closed before its reference is replaced.
                popup.dismiss()
            }
            val tooltipView = LayoutInflater.from(adapter.activity).inflate(R.layout.keyword_delete_tooltip, null)
            // The later !! uses hold because the field was assigned here and nothing in between
            // clears it.
            adapter.popupWindow = PopupWindow(tooltipView, WRAP_CONTENT, WRAP_CONTENT, true)
            adapter.popupWindow!!.setFocusable(true)
            adapter.popupWindow!!.setTouchable(true)
            // The payload is the keyword string that the tooltip's click handler acts on.
            tooltipView.setOnClickListener(ClickHandler(adapter, payload as String?, 12))
            tooltipView.setOnTouchListener(OnTouchDispatcher(adapter, 0))
            // Shown 10 px below the pressed view.
            adapter.popupWindow!!.showAsDropDown(view, 0, 10)
            tooltipView.requestFocus()
            true
        }
        else -> {
            // Every kind outside 0 to 6 lands here.
            val adapter = target as EpgAdapter
            val item = payload as ActionItem
            (adapter.items as (ActionItem, View) -> Unit).invoke(item, view)
            true
        }
    }
}
