/*
 * Handles taps for several unrelated screens through one View.OnClickListener. The constructor's
 * mode picks a branch, and owner, arg1, arg2 and arg3 are cast to whatever that branch expects, so
 * each mode must be paired with matching argument types or onClick throws ClassCastException.
 * Branches 0 and 1 hand a video URI to one chosen app. Branches 2, 3, 6 and 7 queue a favourite
 * update and refresh an item flag, and 4 runs an accordion of settings sections. Branch 5 applies
 * a language, and any other mode stores a boolean preference.
 */
package app.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.epg.FavoriteUpdateTask
import app.epg.FavoritesManager
import app.epg.FilmsAdapter
import app.epg.TaskRunnable2
import app.adapters.FilmHistoryAdapter
/**
 * Click listener shared by several screens; [mode] selects which behaviour runs.
 */
class ClickHandler(val mode: Int, val owner: Any?, val arg1: Any, val arg2: Any, val arg3: Any) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            // Opens the URI in the app described by the ResolveInfo. setPackage pins the intent to
            // that package, so the system does not show its own chooser. The data and type are set
            // even when the URI is null.
            0 -> {
                val uri = owner as Uri?
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "video/*")
                val resolveInfo = arg1 as ResolveInfo
                intent.setPackage(resolveInfo.activityInfo.packageName)
                val activity = arg2 as Activity
                activity.startActivity(intent)
                // The dialog is read from slot 0 of an array rather than passed directly, so the
                // slot can be filled after this listener is built. If the slot is still null the
                // dismiss is skipped, and the activity has already been started either way.
                val array = arg3 as Array<AlertDialog?>
                val dialog = array[0]
                dialog?.dismiss()
            }

            // Same as mode 0 but for a FragmentActivity. A null URI is handled here by sending a
            // type-only intent, so the chosen app is started with the video MIME type and no data.
            1 -> {
                val intent2 = Intent(Intent.ACTION_VIEW)
                val uri2 = owner as Uri?
                uri2?.let {
                    intent2.setDataAndType(it, "video/*")
                } ?: run {
                    intent2.setType("video/*")
                }
                val resolveInfo2 = arg1 as ResolveInfo
                intent2.setPackage(resolveInfo2.activityInfo.packageName)
                val activity3 = arg2 as FragmentActivity
                activity3.startActivity(intent2)
                val array3 = arg3 as Array<AlertDialog?>
                val dialog3 = array3[0]
                dialog3?.dismiss()
            }

            // Toggles a film's favourite state from an item popup, with arg1 as the current state.
            // True queues FavoriteUpdateTask with code 2 on the film's streamId, and false queues
            // code 0. Both run on the FavoritesManager executor rather than inside this click.
            // Example: arg1 = true queues code 2, then calls updateItemFlagAsync(arg3, false).
            2 -> {
                val viewHolder = owner as FilmsAdapter
                val keyHandler = viewHolder.itemKeyHandler
                // With no key handler nothing is queued or refreshed, but the popup below is still
                // dismissed.
                if (keyHandler != null) {
                    val context = viewHolder.context
                    val value = arg1 as Boolean
                    val film = arg2 as FilmEntity
                    if (value) {
                        val favoritesManager = FavoritesManager.getInstance3(context)
                        val favoriteUpdateTask = FavoriteUpdateTask(favoritesManager, film.streamId, 2)
                        favoritesManager.executor.execute(favoriteUpdateTask)
                    } else {
                        val favoritesManager2 = FavoritesManager.getInstance3(context)
                        val favoriteUpdateTask2 = FavoriteUpdateTask(favoritesManager2, film.streamId, 0)
                        favoritesManager2.executor.execute(favoriteUpdateTask2)
                    }
                    // The handler must be a FilmsActivity here. Any other type makes the cast
                    // throw after the task has already been queued.
                    val implHop = viewHolder.itemKeyHandler
                    (implHop as FilmsActivity).updateItemFlagAsync(arg3, !(arg1 as Boolean))
                }
                viewHolder.dismissPopup()
            }

            // Series version of mode 2. It uses seriesId, with code 3 when arg1 is true and 5 when
            // false, and keeps the same null check, refresh and popup dismissal.
            3 -> {
                val viewHolder2 = owner as FilmsAdapter
                val keyHandler2 = viewHolder2.itemKeyHandler
                if (keyHandler2 != null) {
                    val context2 = viewHolder2.context
                    val value2 = arg1 as Boolean
                    val serie = arg2 as SerieEntity
                    if (value2) {
                        val favoritesManager3 = FavoritesManager.getInstance3(context2)
                        val favoriteUpdateTask3 = FavoriteUpdateTask(favoritesManager3, serie.seriesId, 3)
                        favoritesManager3.executor.execute(favoriteUpdateTask3)
                    } else {
                        val favoritesManager4 = FavoritesManager.getInstance3(context2)
                        val favoriteUpdateTask4 = FavoriteUpdateTask(favoritesManager4, serie.seriesId, 5)
                        favoritesManager4.executor.execute(favoriteUpdateTask4)
                    }
                    val implHop2 = viewHolder2.itemKeyHandler
                    (implHop2 as FilmsActivity).updateItemFlagAsync(arg3, !(arg1 as Boolean))
                }
                viewHolder2.dismissPopup()
            }

            // Expands or collapses one settings section: arg1 is its content layout, arg2 its
            // arrow and arg3 its header. Only VISIBLE counts as expanded, so a section that is
            // INVISIBLE or GONE is treated as collapsed and gets expanded.
            4 -> {
                val settingsFragment = owner as PlaylistSettingsFragment
                val contentLayout = arg1 as ViewGroup
                val isExpanded = contentLayout.getVisibility() == View.VISIBLE
                val arrowView = arg2 as ImageView
                // The arrow turns to 0 degrees when collapsing and 180 when expanding, animated
                // over 300 ms.
                val targetRotation = if (isExpanded) 0.0f else 180.0f
                arrowView.animate().rotation(targetRotation).setDuration(300).start()
                if (isExpanded) {
                    contentLayout.setVisibility(View.GONE)
                    // Identity comparison, so only collapsing the options section clears the
                    // auto-update flag.
                    if (contentLayout === settingsFragment.optionsContent) {
                        settingsFragment.autoUpdatePending = false
                    }
                } else {
                    // Opening the update section while an update is running restores its last
                    // saved status text and progress. Without this the section would show none of
                    // the running update's state.
                    if (contentLayout === settingsFragment.updateContent) {
                        // The fragment must still be attached with a context, because
                        // requireContext and getString below throw otherwise.
                        val isFragmentAlive: Boolean = settingsFragment.isAdded() && settingsFragment.getContext() != null
                        if (isFragmentAlive) {
                            try {
                                settingsFragment.autoUpdatePending = false
                                val activity = settingsFragment.getActivity()
                                if (activity is SettingsActivity) {
                                    val updateService = activity.updateService
                                    if (updateService != null && updateService.isUpdating) {
                                        settingsFragment.disableUpdateUi()
                                        // Missing keys fall back to the in-progress label and a
                                        // progress of 0.
                                        val savedStatus = settingsFragment.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                        val lastUpdateStatus = savedStatus.getString("last_update_status", settingsFragment.getString(R.string.btn_mise_a_jour_en_cours))
                                        val progress = savedStatus.getInt("last_update_progress", 0)
                                        val statusText = settingsFragment.updateStatusText
                                        statusText?.text = lastUpdateStatus
                                        val progressBar = settingsFragment.updateProgress
                                        progressBar?.progress = progress
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // Collapse every other open section before expanding this one
                    val content = settingsFragment.connectionContent
                    // The section being opened is skipped so it is not hidden right before being
                    // shown. Each section that is hidden has its arrow reset to 0 degrees.
                    if (content != contentLayout && content.getVisibility() == View.VISIBLE) {
                        settingsFragment.connectionContent.setVisibility(View.GONE)
                        settingsFragment.connectionArrow.animate().rotation(0f).setDuration(300).start()
                    }
                    val content2 = settingsFragment.updateContent
                    if (content2 != contentLayout && content2.getVisibility() == View.VISIBLE) {
                        settingsFragment.updateContent.setVisibility(View.GONE)
                        settingsFragment.updateArrow.animate().rotation(0f).setDuration(300).start()
                    }
                    val optionsContent = settingsFragment.optionsContent
                    if (optionsContent != contentLayout && optionsContent.getVisibility() == View.VISIBLE) {
                        settingsFragment.optionsContent.setVisibility(View.GONE)
                        settingsFragment.optionsArrow.animate().rotation(0f).setDuration(300).start()
                    }
                    // Shown only after the other open sections are hidden, so after this click at
                    // most one of the three tracked sections is open.
                    contentLayout.setVisibility(View.VISIBLE)
                    val headerView = arg3 as View
                    // The header task is queued with post rather than run here, so it runs on a
                    // later turn of the UI thread after this click handling returns.
                    headerView.post(TaskRunnable2(settingsFragment, headerView, 11))
                }
            }

            // Applies the chosen language code and its display label through the fragment, then
            // closes the language dialog.
            5 -> {
                val fragment = owner as PreferencesFragment
                val languageCode = arg1 as String
                val languageLabel = arg2 as String
                fragment.applyLanguage(languageCode, languageLabel)
                val dialog2 = arg3 as androidx.appcompat.app.AlertDialog
                dialog2.dismiss()
            }

            // Same as mode 3 but driven by a FilmHistoryAdapter. Its selectionListener takes the
            // place of the key handler and must be a FilmsActivity.
            6 -> {
                val viewHolder3 = owner as FilmHistoryAdapter
                val listener = viewHolder3.selectionListener
                if (listener != null) {
                    val context3 = viewHolder3.context
                    val value3 = arg1 as Boolean
                    val serie2 = arg2 as SerieEntity
                    if (value3) {
                        val favoritesManager5 = FavoritesManager.getInstance3(context3)
                        val favoriteUpdateTask5 = FavoriteUpdateTask(favoritesManager5, serie2.seriesId, 3)
                        favoritesManager5.executor.execute(favoriteUpdateTask5)
                    } else {
                        val favoritesManager6 = FavoritesManager.getInstance3(context3)
                        val favoriteUpdateTask6 = FavoriteUpdateTask(favoritesManager6, serie2.seriesId, 5)
                        favoritesManager6.executor.execute(favoriteUpdateTask6)
                    }
                    val selectionListener = viewHolder3.selectionListener
                    (selectionListener as FilmsActivity).updateItemFlagAsync(arg3, !(arg1 as Boolean))
                }
                viewHolder3.dismissPopup()
            }

            // Same as mode 2 (streamId, codes 2 and 0), driven by a FilmHistoryAdapter.
            7 -> {
                val viewHolder4 = owner as FilmHistoryAdapter
                val listener2 = viewHolder4.selectionListener
                if (listener2 != null) {
                    val context4 = viewHolder4.context
                    val value4 = arg1 as Boolean
                    val film2 = arg2 as FilmEntity
                    if (value4) {
                        val favoritesManager7 = FavoritesManager.getInstance3(context4)
                        val favoriteUpdateTask7 = FavoriteUpdateTask(favoritesManager7, film2.streamId, 2)
                        favoritesManager7.executor.execute(favoriteUpdateTask7)
                    } else {
                        val favoritesManager8 = FavoritesManager.getInstance3(context4)
                        val favoriteUpdateTask8 = FavoriteUpdateTask(favoritesManager8, film2.streamId, 0)
                        favoritesManager8.executor.execute(favoriteUpdateTask8)
                    }
                    val implHop3 = viewHolder4.selectionListener
                    (implHop3 as FilmsActivity).updateItemFlagAsync(arg3, !(arg1 as Boolean))
                }
                viewHolder4.dismissPopup()
            }

            else -> {
                // Every mode not matched above lands here. It stores true under the key in arg2
                // using apply, which changes the in-memory value at once and writes to disk
                // asynchronously, then closes the dialog.
                val customGroupManagementActivity = owner as CustomGroupManagementActivity
                val sharedPreferences = arg1 as SharedPreferences
                val preferenceKey = arg2 as String
                val dialog3 = arg3 as androidx.appcompat.app.AlertDialog
                val editPrefs = sharedPreferences.edit()
                editPrefs.putBoolean(preferenceKey, true)
                editPrefs.apply()
                dialog3.dismiss()
            }
        }
    }

}
