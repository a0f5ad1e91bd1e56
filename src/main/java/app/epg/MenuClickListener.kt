/*
 * One click handler serves three screens, and the kind fixed at construction picks what a click
 * does: confirm a channel rename, act on an EPG side-menu entry, or confirm a group rename. The
 * two public constructors pack different arguments into the same generic fields (fragment, view,
 * data, extra). Each handler casts those fields back, so a listener built with the wrong
 * constructor for its kind throws ClassCastException on click. The rename handlers trim and check
 * the edited text, update the fragment, start a background task and dismiss the dialog. The EPG
 * handler either opens another activity, sometimes after loading categories on an IO coroutine, or
 * animates the side menu closed.
 */
package app.epg

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.emoji2.text.TripleTaskRunnable
import app.epg.FilmCategoryRepository
import app.epg.FilmCategoryRepository as Database2_ultra
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.session.SessionManager2
import com.google.android.material.textfield.TextInputEditText
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.SettingsActivity
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

// kind 0: channel rename dialog, kind 1: EPG side menu, any other kind: group rename dialog
class MenuClickListener private constructor(
    val kind: Int,
    val itemIndex: Int,
    val fragment: Fragment?,
    val view: View?,
    val data: Any?,
    val extra: Any?
) : View.OnClickListener {

    /**
     * Used by the rename dialogs: the edit text becomes view and the dialog becomes data, while
     * extra carries the ChannelItem for kind 0 or the old group name as a String for other kinds.
     */
    constructor(
        fragment: Fragment,
        editText: TextInputEditText?,
        dialog: AlertDialog?,
        extra: Any?,
        itemIndex: Int,
        kind: Int
    ) : this(
        kind = kind,
        itemIndex = itemIndex,
        fragment = fragment,
        view = editText,
        data = dialog,
        extra = extra
    )

    /**
     * Always produces kind 1; menuItems are the labels faded out on collapse, and draggedItem is
     * the view whose width shrinks back to collapsedMenuWidth.
     */
    constructor(
        fragment: EpgFragment,
        itemIndex: Int,
        focusedView: View,
        menuItems: List<TextView>,
        draggedItem: View
    ) : this(
        kind = 1,
        itemIndex = itemIndex,
        fragment = fragment,
        view = focusedView,
        data = menuItems,
        extra = draggedItem
    )

    override fun onClick(v: View) {
        when (kind) {
            0 -> handleChannelVisibility(v)
            1 -> handleEpg(v)
            else -> handleGroupList(v)
        }
    }

    private fun handleChannelVisibility(v: View) {
        val af = fragment as ChannelVisibilityListFragment
        val ev = view as TextInputEditText?
        val dialog: AlertDialog = data as AlertDialog
        // With no edit text there is nothing to read, so the dialog closes and nothing changes.
        if (ev == null) { dialog.dismiss(); return }

        // Null text becomes an empty string, and trimming turns whitespace-only input empty, so
        // both are rejected below while the dialog stays open.
        val newName = ev.text?.toString()?.trim() ?: ""
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(af.requireContext(), R.string.toast_channel_name_empty, Toast.LENGTH_SHORT).show()
            return
        }

        val item = extra as ChannelItem
        // An unchanged name closes the dialog without setting the renamed flag or starting the
        // background task.
        if (newName == item.name) { dialog.dismiss(); return }

        // The item is changed in place before notifyItemChanged, so the refreshed row already
        // shows the new name.
        item.name = newName
        item.renamed = true
        af.adapter.notifyItemChanged(itemIndex)
        af.updateActionButtons()
        af.resetHelp()
        // The task gets the fragment, item and new name and runs on the fragment's own executor,
        // off the click thread, after the list has been updated.
        af.executor.execute(TripleTaskRunnable(af, item, newName, 20))
        af.hideKeyboard(ev)
        dialog.dismiss()
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleEpg(v: View) {
        val epg = fragment as EpgFragment
        val menuItems = data as List<TextView>
        // With no attached context the click is ignored.
        val context = epg.context ?: return
        val appContext = context.applicationContext

        // itemIndex is the position of the clicked side menu entry
        when (itemIndex) {
            // Entry 0 opens FilmsActivity; with an active session it first loads preview
            // categories, caches each one, broadcasts categories_updated and then opens the
            // screen.
            0 -> {
                epg.prepareMenuNavigation()
                epg.rememberMenuSelection(view!!.id)
                val sm = SessionManager2.getInstance(appContext)
                val userId = sm.getActiveUserId()
                val playlistId = sm.getActivePlaylistId()
                // If either id is -1 the activity opens at once without any loading.
                if (userId != -1L && playlistId != -1L) {
                    // The coroutine is bound to the view lifecycle, so it is cancelled once the
                    // view is destroyed; the requireContext calls inside it throw if the fragment
                    // has already detached.
                    epg.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        val categories = CategoryPreviewHelper.loadCategoriesForPreview(
                            epg.requireContext().applicationContext, userId, playlistId, 30, 100
                        )
                        if (categories.isNotEmpty()) {
                            categories.forEach {
                                FilmCategoryRepository.getInstance(epg.requireContext().applicationContext)
                                    .cacheCategory(it.getId(), it.getLabel(), 1)
                            }
                            // The broadcast and navigation are posted to the UI thread because
                            // this block runs on Dispatchers.IO.
                            epg.requireActivity().runOnUiThread {
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(epg.requireContext())
                                    .sendBroadcast(Intent("beta.smart.categories_updated"))
                                // The cached categories are FilmsActivity's preview: it opens now.
                                epg.startActivity(Intent(epg.requireContext(), FilmsActivity::class.java))
                            }
                        } else {
                            // When no categories come back, the screen still opens, starting on
                            // the links content type.
                            val intent = Intent(epg.requireContext(), FilmsActivity::class.java)
                            intent.putExtra("initialContentType", "links")
                            epg.startActivity(intent)
                        }
                    }
                } else {
                    epg.startActivity(Intent(context, FilmsActivity::class.java))
                }
            }
            // Entry 1 works like entry 0 for series: the categories are saved through the
            // repository instead of cached, and every path opens FilmsActivity with
            // initialContentType series.
            1 -> {
                epg.prepareMenuNavigation()
                epg.rememberMenuSelection(view!!.id)
                val sm = SessionManager2.getInstance(appContext)
                val userId = sm.getActiveUserId()
                val playlistId = sm.getActivePlaylistId()
                if (userId != -1L && playlistId != -1L) {
                    epg.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        val seriesResult = SeriesPreviewHelper.loadSeriesForPreview(
                            epg.requireContext().applicationContext, userId, playlistId, 100, 100
                        )
                        if (seriesResult != null && seriesResult.categories.isNotEmpty()) {
                            val seriesCategories = mutableListOf<Category2>()
                            seriesResult.categories.forEach {
                                // Each category becomes a Category2 holding the result's playlist
                                // id, the label, the type string series and the id.
                                seriesCategories.add(Category2(seriesResult.playlistId, it.label, "series", it.id))
                            }

                            // Caps the saved list at 100; a shorter list passes through unchanged.
                            val finalCategories = seriesCategories.take(100)

                            withContext(Dispatchers.IO) {
                                // A failed save is swallowed, so a partly written set still leads
                                // to the broadcast and the activity opening.
                                try {
                                    val dbHelper = Database2_ultra.getInstance(epg.requireContext().applicationContext)
                                    finalCategories.forEach { category ->
                                        dbHelper.saveCategory2(category)
                                    }
                                } catch (ignored: Exception) {}
                            }
                            // The saved series categories are FilmsActivity's series view: it opens now.
                            withContext(Dispatchers.Main) {
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(epg.requireContext())
                                    .sendBroadcast(Intent("beta.smart.categories_updated"))
                                val intent = Intent(epg.requireContext(), FilmsActivity::class.java)
                                intent.putExtra("initialContentType", "series")
                                epg.startActivity(intent)
                            }
                        } else {
                            val intent = Intent(epg.requireContext(), FilmsActivity::class.java)
                            intent.putExtra("initialContentType", "series")
                            epg.startActivity(intent)
                        }
                    }
                } else {
                    val intent = Intent(context, FilmsActivity::class.java)
                    intent.putExtra("initialContentType", "series")
                    epg.startActivity(intent)
                }
            }
            // Entry 2 is the menu toggle: it closes the first open item in the order overlay,
            // panel, expanded menu, and only when none is open does it expand the menu.
            2 -> {
                if (epg.isMenuOverlayOpen) { epg.closeMenuOverlay(true) }
                else if (epg.hasOpenPanel()) { epg.closeOpenPanel() }
                else if (epg.menuExpanded) {
                    // Collapse the expanded side menu: fade out labels, shrink the menu and slide the content back
                    epg.menuAnimator?.cancel()
                    // The flag is cleared before the animation starts, so a click during the
                    // collapse takes the expand path instead of collapsing again.
                    epg.menuExpanded = false
                    val set = AnimatorSet()
                    val anims = mutableListOf<Animator>()
                    menuItems.forEach { item ->
                        anims.add(ObjectAnimator.ofFloat(item, "alpha", item.alpha, 0f).apply {
                            // The labels fade in 80 ms, while the width and slide animations start
                            // at 30 ms and end at 180 ms, so the labels are gone well before the
                            // menu finishes shrinking.
                            duration = 80; interpolator = LinearInterpolator()
                            addListener(VisibilityAnimatorListener(item, 1))
                        })
                    }
                    val draggedItem = extra as View
                    // Runs from the current width down to collapsedMenuWidth; for example, 240 to
                    // 80 over 150 ms after the 30 ms delay.
                    anims.add(ValueAnimator.ofInt(draggedItem.width, epg.collapsedMenuWidth).apply {
                        duration = 150; startDelay = 30; interpolator = AccelerateInterpolator(1.5f)
                        // The start width is read once, before the animation runs, and passed to
                        // WidthAnimatorListener in an IntRef together with the view.
                        val start = draggedItem.width
                        addUpdateListener(WidthAnimatorListener(Ref.IntRef().apply { element = start }, draggedItem, 3))
                    })
                    // Starting from the current translationX rather than a fixed value keeps the
                    // slide smooth if an earlier animation was cancelled partway.
                    anims.add(ObjectAnimator.ofFloat(epg.contentContainer(), "translationX", epg.contentContainer().translationX, 0f).apply {
                        duration = 150; startDelay = 30; interpolator = AccelerateInterpolator(1.5f)
                    })
                    set.addListener(EpgAnimatorListener2(epg, false))
                    set.playTogether(anims)
                    // Stored so the next collapse can cancel this set before building a new one.
                    epg.menuAnimator = set
                    set.start()
                } else { epg.expandMenu(true) }
            }
            // Entries 4 and 5 record the selection as entries 0 and 1 do, then open search and
            // settings; index 3 or any other index does nothing.
            4 -> {
                epg.prepareMenuNavigation()
                epg.rememberMenuSelection(view!!.id)
                epg.startActivity(Intent(epg.requireContext(), GlobalSearchActivity::class.java))
            }
            5 -> {
                epg.prepareMenuNavigation()
                epg.rememberMenuSelection(view!!.id)
                epg.startActivity(Intent(epg.requireContext(), SettingsActivity::class.java))
            }
        }
    }

    private fun handleGroupList(v: View) {
        val gf = fragment as GroupListFragment
        val ev = view as TextInputEditText?
        val dialog: AlertDialog = data as AlertDialog
        if (ev == null) { dialog.dismiss(); return }

        val newName = ev.text?.toString()?.trim() ?: ""
        if (newName.isEmpty()) {
            Toast.makeText(gf.context, gf.getString(R.string.toast_le_nom_ne_peut), Toast.LENGTH_SHORT).show()
            return
        }

        // A null old name never equals a non-empty new name, so it counts as a change.
        val oldName = extra as String?
        if (newName == oldName) {
            // Unlike the channel rename, an identical name shows a toast and leaves the dialog
            // open.
            Toast.makeText(gf.context, gf.getString(R.string.toast_le_nouveau_nom_est_identique_a_lancien), Toast.LENGTH_SHORT).show()
            return
        }

        val index = itemIndex
        // An out-of-range index starts no task, but the keyboard is still hidden and the dialog
        // still closes.
        if (index >= 0 && index < gf.groups.size) {
            val groupId = (gf.groups[index] as GroupItem).id
            // Each rename gets its own single-thread executor; shutting it down right after
            // execute still lets the queued task run, and the thread ends when the task finishes.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute(FavoritesTask(gf, groupId, newName, index))
            executor.shutdown()
        }
        gf.hideKeyboard(ev)
        dialog.dismiss()
    }
}
