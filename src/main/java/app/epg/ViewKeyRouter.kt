/*
 * Routes key events from many TV screens to screen-specific logic: the integer kind given at
 * construction picks one branch of onKey, and that branch casts the shared target to the type it
 * expects before acting on it. The router keeps no state of its own, so every selection, reorder
 * mode or focus change it makes lives on the target, its adapter or its fragment. Most branches
 * act only on ACTION_DOWN and return true to consume a key or false to leave it to the view's
 * default focus search and other handlers. Kind and target must be paired as each branch expects,
 * because the casts are unchecked and throw ClassCastException otherwise.
 */
package app.epg

import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.PostedTaskRunnable
import androidx.activity.DispatchRunnable2 as r_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.HistoryViewHolder
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupManagementFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.IdFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager

/**
 * Key listener shared by several screens: [kind] selects which handler runs,
 * [target] is the object that handler works on.
 */
class ViewKeyRouter(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : View.OnKeyListener {

    /**
     * Any kind outside 0 to 20 reaches the final else branch, which expects a SubscriptionActivity
     * target.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (kind) {

            // AddEditProfileActivity: text field keys
            0 -> {
                val a = target as AddEditProfileActivity
                // The !! assumes the framework passes a non-null event; key-up events return false
                // so each press acts once.
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                when {
                    k == KeyEvent.KEYCODE_DPAD_CENTER -> {
                        v?.let {
                            it.requestFocus()
                            // Focus is requested first and the task is posted 50 ms later, so it
                            // runs on a later message-loop pass after the focus change has been
                            // applied.
                            it.postDelayed(r_2(a, it, 27), 50)
                        }
                        // The key is consumed even when v is null.
                        true
                    }
                    // ENTER runs the activity's handler but returns false, so the field and any
                    // other listener still receive the key.
                    k == KeyEvent.KEYCODE_ENTER -> { a.handleEnterKey(); false }
                    // BACK is consumed only while the keyboard is shown; otherwise it falls
                    // through to false and the normal back handling runs.
                    k == KeyEvent.KEYCODE_BACK && a.isKeyboardVisible -> { a.hideKeyboard(v, false); true }
                    else -> false
                }
            }

            // BACK handling
            1 -> {
                val a = target as ChannelFavoritesManager
                // Only a BACK press is consumed here; every other key or action is passed on.
                if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    a.hide()
                    true
                } else false
            }

            // EPG channel groups list
            2 -> {
                val a = target as ChannelGroupAdapter
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val fragment = a.fragment
                val forward = a.forwardNavigation
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // In forward-navigation mode UP and DOWN are handed to the fragment, and
                        // its result becomes this listener's result.
                        if (forward) return fragment.handleChannelNavigation(keyCode)
                        if (fragment.recyclerViewChannelGroups.adapter == null) return false
                        // findFocus gives the focused view inside the list, or null when no row
                        // holds focus.
                        val focused = fragment.recyclerViewChannelGroups.findFocus()
                        if (focused == null) {
                            // If the list itself has focus but no row does, the first row is
                            // focused; true is returned either way so default focus search does
                            // not move focus out of the list.
                            if (fragment.recyclerViewChannelGroups.hasFocus()) {
                                fragment.recyclerViewChannelGroups.layoutManager?.findViewByPosition(0)?.requestFocus()
                            }
                            return true
                        }
                        // Only LinearLayoutManager layouts are handled; for any other layout
                        // manager the key is left to the framework.
                        val manager = fragment.recyclerViewChannelGroups.layoutManager as? LinearLayoutManager
                            ?: return false
                        val stickyManager = manager as? StickyFocusLinearLayoutManager
                        val position = manager.getPosition(focused)
                        // NO_POSITION means the focused view has no adapter position, so the move
                        // is abandoned and left to the framework.
                        if (position == RecyclerView.NO_POSITION) return false
                        // A list with no adapter counts as empty here, so no row qualifies for a
                        // DOWN move.
                        val itemCount = fragment.recyclerViewChannelGroups.adapter?.itemCount ?: 0
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // UP at row 0 does nothing and still returns true, so focus cannot
                            // leave the top of the list through this key.
                            if (position > 0) {
                                val targetPosition = position - 1
                                if (manager.findViewByPosition(targetPosition) == null) {
                                    // When the target row is not laid out it is scrolled in first:
                                    // centered when the sticky manager is available, otherwise
                                    // with a plain scroll, because a null safe-call result sends
                                    // control to the elvis branch.
                                    stickyManager?.scrollToPositionCentered(fragment.recyclerViewChannelGroups, targetPosition)
                                        ?: manager.scrollToPosition(targetPosition)
                                }
                                // Focus is posted rather than requested at once, so it runs after
                                // the scroll's layout pass has created the row. Example: focused
                                // position 5 with UP gives targetPosition 4.
                                fragment.recyclerViewChannelGroups.post(FocusRunnable(manager, targetPosition, 0))
                            }
                        } else if (position < itemCount - 1) {
                            val targetPosition = position + 1
                            if (manager.findViewByPosition(targetPosition) == null) {
                                stickyManager?.scrollToPositionCentered(fragment.recyclerViewChannelGroups, targetPosition)
                                    ?: manager.scrollToPosition(targetPosition)
                            }
                            fragment.recyclerViewChannelGroups.post(FocusRunnable(manager, targetPosition, 1))
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // LEFT is consumed even when no onNavigateLeft callback is set.
                        a.onNavigateLeft?.invoke()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // RIGHT is consumed only in forward mode; otherwise the framework moves
                        // focus.
                        if (forward) {
                            fragment.handleChannelNavigation(KeyEvent.KEYCODE_DPAD_RIGHT)
                            true
                        } else false
                    }
                    else -> false
                }
            }

            // ChannelVisibilityListFragment rows: selection and reordering
            3 -> {
                val a = target as ChannelViewHolder6
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                // A null listener returns false; a non-null listener of another type throws at the
                // cast.
                val activity = a.adapter.listener as ChannelVisibilityListFragment? ?: return false
                val pos = a.bindingAdapterPosition
                // The holder's position must lie inside channels; an unbound or stale holder
                // leaves the key to the framework.
                if (pos < 0) return false
                val list = activity.channels
                if (pos >= list.size) return false
                when (k) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // A selectedPosition of -1 means no row is being reordered. LEFT cancels
                        // an active reorder; otherwise it sends focus to the tabs and restores the
                        // default help text.
                        if (activity.selectedPosition != -1) { activity.cancelReorder(true); true }
                        else {
                            val fragment = activity.managementFragment ?: return false
                            fragment.tabsRecyclerView?.requestFocus()
                            fragment.setHelpText(R.string.help_channel_visibility_default)
                            true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (pos >= 0 && pos < list.size) {
                            // Without permission to manage channels, RIGHT only shows the premium
                            // help text and highlights the help area; no row is selected.
                            if (!activity.canManageChannels()) {
                                val fragment = activity.managementFragment
                                if (fragment != null) {
                                    fragment.setHelpText(R.string.help_channel_visibility_premium)
                                    fragment.helpContainer?.isActivated = true
                                }
                            } else if (activity.selectedPosition != pos) {
                                activity.selectedPosition = pos
                                // Copy of the list as it was when reorder mode started
                                activity.originalChannels = list.mapTo(ArrayList(list.size)) {
                                    // Each entry is rebuilt as a new ChannelItem, so the snapshot
                                    // holds no item instance from the live list.
                                    ChannelItem(it.id, it.channelId, it.name, it.label, it.hidden, it.position, it.originalPosition, it.hasLogo, it.customEntryId)
                                }
                                // The adapter is told the selected row, and the help text switches
                                // to the reorder hint.
                                activity.adapter.setSelectedPosition(pos)
                                val fragment = activity.managementFragment
                                if (fragment != null) {
                                    fragment.setHelpText(R.string.help_channel_visibility_reorder)
                                    fragment.helpContainer?.isActivated = true
                                }
                            }
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        val selected = activity.selectedPosition
                        // Only the selected row moves, and only when it is the focused row and not
                        // the first. Example: selected 3 and pos 3 calls moveChannel(3, 2); in any
                        // other case false lets focus move normally.
                        if (selected != -1 && selected == pos && pos > 0) {
                            activity.moveChannel(pos, pos - 1)
                            true
                        } else false
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val selected = activity.selectedPosition
                        // Moves the selected row down one place, but never past the last index
                        // (list.size - 1).
                        if (selected != -1 && selected == pos && pos < list.size - 1) {
                            activity.moveChannel(pos, pos + 1)
                            true
                        } else false
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        // BACK is consumed only while a row is selected; otherwise normal back
                        // handling runs.
                        if (activity.selectedPosition == -1) return false
                        activity.cancelReorder(true)
                        true
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (activity.selectedPosition == -1) return false
                        // Confirming on an empty list cancels reorder mode directly; otherwise the
                        // order is handed to activity.executor, with finish passed to the
                        // ChannelOrderRunnable.
                        if (list.isEmpty()) activity.cancelReorder(false) else {
                            val finish = ChannelVisibilityTask2(activity, 7)
                            if (list.isEmpty()) {
                                finish.run()
                            } else {
                                activity.executor.execute(ChannelOrderRunnable(activity, true, finish, 0))
                            }
                        }
                        true
                    }
                    else -> false
                }
            }

            // ChannelVisibilityManagementFragment: DOWN moves into the channel list
            4 -> {
                val a = target as ChannelVisibilityManagementFragment
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // DOWN is consumed only when the channel list container holds a
                    // ChannelVisibilityListFragment; that fragment restores its own focus.
                    val fragment = a.childFragmentManager.findFragmentById(R.id.channelListContainer)
                    if (fragment is ChannelVisibilityListFragment) {
                        fragment.restoreFocus()
                        true
                    } else false
                } else false
            }

            // EditPlaylistActivity: text field keys
            5 -> {
                val a = target as EditPlaylistActivity
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                when {
                    k == KeyEvent.KEYCODE_DPAD_CENTER -> {
                        v?.let {
                            it.requestFocus()
                            // Same focus-then-post pattern as kind 0, using a different task type
                            // and the same 50 ms delay.
                            it.postDelayed(TaskRunnable2(a, it, 3), 50)
                        }
                        true
                    }
                    // ENTER hides the keyboard but returns false, so the field still receives the
                    // key.
                    k == KeyEvent.KEYCODE_ENTER -> { a.hideKeyboard(v, true); false }
                    // BACK is consumed only while the keyboard is visible.
                    k == KeyEvent.KEYCODE_BACK && a.isKeyboardVisible -> { a.hideKeyboard(v, false); true }
                    else -> false
                }
            }

            // Favorite channels rows: selection and reordering
            6 -> {
                val a = target as GroupRowViewHolder
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                val pos = a.bindingAdapterPosition
                // Holders with no adapter position, such as ones being removed, leave the key to
                // the framework.
                if (pos == RecyclerView.NO_POSITION) return false
                val adapter = a.adapter
                val fragment = adapter.favoritesFragment
                when (k) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        val selected = fragment.selectedPosition
                        when {
                            // Moves the selected row up one place; isLoaded is set so that leaving
                            // selection later knows a move happened.
                            selected == pos && pos > 0 -> {
                                FavoriteChannelsAdapter.moveItem(adapter, pos, pos - 1)
                                fragment.isLoaded = true
                                true
                            }
                            // While a selection is active, UP on the first row is swallowed so
                            // focus stays in the list.
                            selected != -1 && pos == 0 -> true
                            else -> false
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val selected = fragment.selectedPosition
                        val ids = fragment.channelIds
                        when {
                            // Moves the selected row down while it is above the last index of
                            // channelIds. Example: 4 ids with selected 2 at pos 2 moves it to 3.
                            selected == pos && pos < ids.size - 1 -> {
                                FavoriteChannelsAdapter.moveItem(adapter, pos, pos + 1)
                                fragment.isLoaded = true
                                true
                            }
                            // With a selection active, DOWN on the last row is consumed so focus
                            // cannot leave the list.
                            fragment.selectedPosition != -1 && pos == ids.size - 1 -> true
                            else -> false
                        }
                    }
                    // Horizontal keys are consumed only while a row is selected, which locks focus
                    // on the list during reordering.
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT ->
                        fragment.selectedPosition != -1
                    KeyEvent.KEYCODE_DPAD_CENTER -> {
                        // CENTER and ENTER both toggle selection of the focused row through the
                        // adapter.
                        FavoriteChannelsAdapter.toggleSelection(adapter, pos)
                        true
                    }
                    KeyEvent.KEYCODE_ENTER -> {
                        FavoriteChannelsAdapter.toggleSelection(adapter, pos)
                        true
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        if (fragment.selectedPosition == -1) return false
                        // preloadArtwork runs only when at least one move happened during this
                        // selection.
                        if (fragment.isLoaded) adapter.preloadArtwork()
                        val prev = fragment.selectedPosition
                        // The selection and the move flag are cleared before the old row is
                        // redrawn, so the row binds as unselected.
                        fragment.selectedPosition = -1
                        fragment.isLoaded = false
                        if (prev != -1) adapter.notifyItemChanged(prev)
                        // The parent group fragment, if present, switches its help text back.
                        fragment.parentGroupFragment?.updateHelpText(false)
                        true
                    }
                    else -> false
                }
            }

            // Films row item: UP/DOWN handled by FilmsActivity
            7 -> {
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                // v!! assumes a view is passed; the view must be a direct child of a RecyclerView
                // for grid navigation.
                val recycler = v!!.parent as? RecyclerView
                // target must be a View; when its context is not a FilmsActivity the key is passed
                // on.
                val act = (target as View).context as? FilmsActivity
                if (recycler != null && act != null && (k == KeyEvent.KEYCODE_DPAD_UP || k == KeyEvent.KEYCODE_DPAD_DOWN))
                    // UP and DOWN go to the activity's grid navigation, and its result is
                    // returned; every other key returns false.
                    act.handleGridNavigation(recycler, k) else false
            }

            // Films groups list
            8 -> {
                val a = target as FilmsGroupsAdapter
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                // integratedMode decides which FilmsActivity handler receives vertical keys.
                val integrated = a.integratedMode
                val activity = a.activity
                when (k) {
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN ->
                        if (integrated) activity.handleMenuKeyEvent(k) else activity.handleDpadNavigation(k)
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        val d = a.listener
                        if (d != null) {
                            // With a listener present, the detail panel is hidden first and the
                            // posted task runs after that; LEFT is consumed whether or not a
                            // listener exists.
                            val pre = PostedTaskRunnable(d, 29)
                            (d.payload as FilmsActivity).hideDetailPanelThen(pre)
                        }
                        true
                    }
                    // RIGHT is handled only in integrated mode.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (integrated) activity.handleMenuKeyEvent(k) else false
                    else -> false
                }
            }

            // Group item in FilmsActivity: UP/DOWN handled by the activity
            9 -> {
                val context = (target as GroupAdapter).context
                val k = keyCode
                // The context check comes before event!!, so a null event with a non-FilmsActivity
                // context returns false without being dereferenced.
                if (context is FilmsActivity && event!!.action == KeyEvent.ACTION_DOWN &&
                    (k == KeyEvent.KEYCODE_DPAD_UP || k == KeyEvent.KEYCODE_DPAD_DOWN))
                    context.handleDpadNavigation(k) else false
            }

            // GroupListFragment rows: selection and reordering
            10 -> {
                val a = target as GroupViewHolder
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                val pos = a.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return false
                val adapter = a.adapter
                // adapter.source must be a GroupListFragment, since the cast is unchecked.
                val fragment = adapter.source as GroupListFragment
                when (k) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        when {
                            // In reorder mode only the row at movedPosition moves, one step at a
                            // time.
                            fragment.reorderMode && fragment.movedPosition == pos && pos > 0 -> {
                                GroupListFragment.moveItem(fragment, pos, pos - 1)
                                true
                            }
                            // In reorder mode UP on any other row is consumed only at row 0, which
                            // keeps focus from leaving the list. Example: movedPosition 4 and pos
                            // 2 gives false, so focus moves up normally.
                            fragment.reorderMode -> pos == 0
                            // Outside reorder mode, UP on the first row jumps to the selected tab
                            // of the parent GroupManagementFragment.
                            !fragment.reorderMode && pos == 0 -> {
                                val pf = fragment.parentFragment
                                if (pf is GroupManagementFragment) {
                                    val fragment2 = pf
                                    val tabs = fragment2.tabsRecyclerView
                                    val tabsAdapter = fragment2.tabsAdapter
                                    if (tabs != null && tabsAdapter != null) {
                                        // The tab view may not be laid out, so the focus request
                                        // is skipped when findViewByPosition returns null.
                                        tabs.layoutManager!!.findViewByPosition(tabsAdapter.selectedPosition)?.requestFocus()
                                    }
                                    fragment2.updateHelpText(false)
                                }
                                // The key is consumed even when the parent is not a
                                // GroupManagementFragment.
                                true
                            }
                            else -> false
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        when {
                            fragment.reorderMode && fragment.movedPosition == pos &&
                                pos < fragment.groups.size - 1 -> {
                                GroupListFragment.moveItem(fragment, pos, pos + 1)
                                true
                            }
                            // DOWN on the last row is consumed in both modes, so focus stays
                            // inside the group list.
                            fragment.reorderMode && pos == fragment.groups.size - 1 -> true
                            !fragment.reorderMode && pos == fragment.groups.size - 1 -> true
                            else -> false
                        }
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        // A long press goes to handleLongClick. Otherwise only the first down
                        // event (repeatCount 0) toggles reorder mode, so auto-repeat while the key
                        // is held does not flip it again.
                        if ((event.flags and KeyEvent.FLAG_LONG_PRESS) != 0) {
                            GroupListFragment.handleLongClick(fragment, pos)
                        } else if (event.repeatCount == 0) {
                            if (fragment.reorderMode) fragment.exitReorderMode(false)
                            else fragment.enterReorderMode(pos)
                        }
                        true
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        // BACK leaves reorder mode with the same argument as LEFT; outside reorder
                        // mode normal back handling runs.
                        if (fragment.reorderMode) { fragment.exitReorderMode(true); true } else false
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        when {
                            // LEFT in reorder mode exits it; outside reorder mode it jumps to the
                            // tabs only from row 0.
                            fragment.reorderMode -> { fragment.exitReorderMode(true); true }
                            pos == 0 -> {
                                val pf = fragment.parentFragment
                                if (pf is GroupManagementFragment) {
                                    val fragment2 = pf
                                    val tabs = fragment2.tabsRecyclerView
                                    val tabsAdapter = fragment2.tabsAdapter
                                    if (tabs != null && tabsAdapter != null) {
                                        tabs.layoutManager!!.findViewByPosition(tabsAdapter.selectedPosition)?.requestFocus()
                                    }
                                    fragment2.updateHelpText(false)
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // RIGHT starts reorder mode on the focused row, and returns false if
                        // reorder mode is already on.
                        if (!fragment.reorderMode) { fragment.enterReorderMode(pos); true } else false
                    }
                    else -> false
                }
            }

            // GroupManagementFragment: DOWN moves into the group list
            11 -> {
                val a = target as GroupManagementFragment
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val fragment = a.groupListFragment
                    // A missing group list fragment, view or RecyclerView at any step returns
                    // false.
                    val fragment1 = fragment?.view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return false
                    when {
                        // The first attached child is focused, which is the first row on screen
                        // and not necessarily adapter position 0; an empty list gets the focus
                        // itself.
                        fragment1.childCount > 0 -> { fragment1.getChildAt(0)?.requestFocus(); true }
                        else -> { fragment1.requestFocus(); true }
                    }
                } else false
            }

            // GroupVisibilityFragment: DOWN moves into the visibility list
            12 -> {
                val a = target as GroupVisibilityFragment
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val fragment = a.visibilityListFragment
                    // The list fragment first tries to focus its button; only if that fails does
                    // focus go to the list, and the fragment is told whether the group list is
                    // empty.
                    if (fragment != null && !fragment.requestButtonFocus()) {
                        val listView = fragment.recyclerView
                        if (listView != null) {
                            listView.requestFocus()
                            fragment.notifyFragmentState(if (fragment.groups.isEmpty()) 6 else 5)
                        }
                    }
                    // DOWN is consumed even when no list fragment exists.
                    true
                } else false
            }

            // IdFragment: RIGHT toggles password visibility
            13 -> {
                val a = target as IdFragment
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Removing the PasswordTransformationMethod shows the text; setting it again
                    // masks the text.
                    if (a.passwordEditText.transformationMethod is PasswordTransformationMethod) {
                        a.passwordEditText.transformationMethod = null
                    } else {
                        a.passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // The cursor is placed after the last character once the transformation has
                    // changed.
                    a.passwordEditText.setSelection(a.passwordEditText.length())
                    true
                } else false
            }

            // M3ULoadingActivity: UP moves focus into the current page
            14 -> {
                val a = target as M3ULoadingActivity
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_UP) {
                    val currentFragmentIndex = a.viewPager.currentItem
                    // On page 0 with a QR fragment there is no input field to focus, so the key is
                    // left to the framework.
                    if (currentFragmentIndex == 0 && a.qrFragment != null) {
                        Log.d("FadeMove", "Focus sur QRConnectionFragment - pas de champ de saisie")
                        return false
                    }
                    val handler = a.uiHandler
                    val idFragment = a.idFragment
                    val directUrlFragment = a.directUrlFragment
                    when {
                        currentFragmentIndex == 1 && idFragment != null -> {
                            Log.d("FadeMove", "Tentative de focus sur IdFragment (dernier champ)")
                            Log.d("IdFragment", "requestFocusForUpNavigation called (targeting editTextPassword)")
                            if (idFragment.passwordEditText != null && idFragment.isResumed) {
                                // The focus request is posted on the password field and only while
                                // the fragment is resumed; otherwise a warning with both
                                // conditions is logged.
                                idFragment.passwordEditText.post(FocusRequestTask(idFragment, 1))
                            } else {
                                Log.w(
                                    "IdFragment",
                                    "Could not request focus for Password (UP nav) - EditText null or fragment not resumed. EditText: " +
                                        "${idFragment.passwordEditText != null}, Resumed: ${idFragment.isResumed}"
                                )
                            }
                            // The delayed activity task is posted 100 ms later whether or not
                            // focus was requested.
                            handler.postDelayed(M3ULoadingRunnable(a, 0), 100)
                            true
                        }
                        currentFragmentIndex == 2 && directUrlFragment != null -> {
                            Log.d("FadeMove", "Tentative de focus sur DirectUrlFragment (dernier champ)")
                            Log.d("DirectUrlFragment", "requestFocusForUpNavigation called (targeting editTextDirectUrl)")
                            // On page 2 focus is requested directly, followed by the same 100 ms
                            // delayed task with a different argument.
                            directUrlFragment.requestEditTextFocus()
                            handler.postDelayed(M3ULoadingRunnable(a, 1), 100)
                            true
                        }
                        else -> false
                    }
                } else false
            }

            // DPAD_CENTER / ENTER clicks the target view group
            15 -> {
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_CENTER || k == KeyEvent.KEYCODE_ENTER) {
                    (target as ViewGroup).performClick()
                    true
                } else false
            }

            // SettingsActivity: RIGHT moves focus into the settings container
            16 -> {
                val a = target as SettingsActivity
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    var focusTarget: View? = null
                    // A missing settings container leaves focusTarget null and the key returns
                    // false.
                    val container = a.findViewById<FrameLayout>(R.id.settings_container)
                    if (container != null) {
                        val fragment = a.supportFragmentManager.findFragmentById(R.id.settings_container)
                        val viewDpadCenter = fragment?.view
                        if (fragment != null && viewDpadCenter != null) {
                            when (fragment) {
                                is PlaylistGeneralFragment -> {
                                    focusTarget = viewDpadCenter.findViewById<View>(R.id.cardInfos)
                                    // The preferred view is used only if it exists, is focusable
                                    // and is VISIBLE; otherwise the first focusable view in the
                                    // fragment is used.
                                    if (focusTarget == null || !focusTarget.isFocusable || focusTarget.visibility != View.VISIBLE) {
                                        focusTarget = SettingsActivity.findFirstFocusable(viewDpadCenter)
                                    }
                                }
                                is PlaylistSettingsFragment -> {
                                    focusTarget = viewDpadCenter.findViewById<View>(R.id.headerConnection)
                                    if (focusTarget == null || !focusTarget.isFocusable || focusTarget.visibility != View.VISIBLE) {
                                        focusTarget = SettingsActivity.findFirstFocusable(viewDpadCenter)
                                    }
                                }
                                is GroupManagementFragment -> {
                                    val tabsRecycler = viewDpadCenter.findViewById<RecyclerView>(R.id.tabsRecyclerView)
                                    // The tabs RecyclerView is the default, and its first child
                                    // replaces it when that child is focusable.
                                    focusTarget = tabsRecycler
                                    if (tabsRecycler != null && tabsRecycler.isFocusable && tabsRecycler.visibility == View.VISIBLE) {
                                        if (tabsRecycler.childCount > 0) {
                                            val first = tabsRecycler.getChildAt(0)
                                            if (first != null && first.isFocusable) {
                                                focusTarget = first
                                            }
                                        }
                                    } else {
                                        // When the tabs list is missing, not focusable or hidden,
                                        // the first focusable view in the inner fragmentContainer
                                        // is tried, then the whole fragment view.
                                        val fragmentContainer = viewDpadCenter.findViewById<FrameLayout>(R.id.fragmentContainer)
                                        if (fragmentContainer != null) {
                                            focusTarget = SettingsActivity.findFirstFocusable(fragmentContainer)
                                            if (focusTarget == null) {
                                                focusTarget = SettingsActivity.findFirstFocusable(viewDpadCenter)
                                            }
                                        } else {
                                            focusTarget = SettingsActivity.findFirstFocusable(viewDpadCenter)
                                        }
                                    }
                                }
                                else -> focusTarget = SettingsActivity.findFirstFocusable(viewDpadCenter)
                            }
                        } else {
                            // With no fragment or no fragment view, the first focusable view
                            // anywhere in the container is used.
                            focusTarget = SettingsActivity.findFirstFocusable(container)
                        }
                    }
                    // RIGHT is consumed only when a focus target was found.
                    if (focusTarget != null) {
                        focusTarget.requestFocus()
                        true
                    } else false
                } else false
            }

            // History item: UP/DOWN handled by FilmsActivity
            17 -> {
                val a = target as HistoryViewHolder
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                // Same grid handling as kind 7, but the activity is taken from the holder
                // adapter's context.
                val recyclerView = v!!.parent as? RecyclerView
                val context = a.adapter.context
                val act = context as? FilmsActivity
                if (recyclerView != null && act != null && (k == KeyEvent.KEYCODE_DPAD_UP || k == KeyEvent.KEYCODE_DPAD_DOWN))
                    act.handleGridNavigation(recyclerView, k) else false
            }

            // IdFragment: RIGHT toggles password visibility
            18 -> {
                // Same password toggle as kind 13, on the same target type.
                val a = target as IdFragment
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                if (k == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (a.passwordEditText.transformationMethod is PasswordTransformationMethod) {
                        a.passwordEditText.transformationMethod = null
                    } else {
                        a.passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    a.passwordEditText.setSelection(a.passwordEditText.length())
                    true
                } else false
            }

            // CustomGroupManagementActivity: UP to the action buttons, DOWN to the content list
            19 -> {
                val a = target as CustomGroupManagementActivity
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                val k = keyCode
                when {
                    k == KeyEvent.KEYCODE_DPAD_UP -> {
                        val buttons = listOf(a.renameGroupButton, a.deleteGroupButton, a.editPaletteButton)
                        // The first button that is both enabled and focusable gets focus, checked
                        // in rename, delete, palette order; UP is consumed even if none qualifies.
                        buttons.firstOrNull { it.isEnabled && it.isFocusable }?.requestFocus()
                        true
                    }
                    k == KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // DOWN always hands focus to the content list and is consumed.
                        a.contentRecycler.requestFocus()
                        true
                    }
                    else -> false
                }
            }

            // PremiumTrialPresentationActivity: DOWN focuses the next button
            20 -> {
                val a = target as PremiumTrialPresentationActivity
                // DOWN is consumed only when the next button is visible; otherwise default focus
                // search runs.
                if (event!!.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN && a.nextButton.visibility == View.VISIBLE) {
                    a.nextButton.requestFocus()
                    true
                } else false
            }

            // SubscriptionActivity: redeem code input
            else -> {
                val a = target as SubscriptionActivity
                // Unlike the other branches, a null event is tolerated here and simply ends in
                // false.
                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER -> {
                            // CENTER collapses the redeem input while it is inactive; while it is
                            // active, false lets the field handle the key.
                            if (!a.inputActive) {
                                a.collapseFireRedeemInput()
                                return true
                            } else {
                                return false
                            }
                        }
                        KeyEvent.KEYCODE_ENTER -> {
                            // ENTER redeems the code only while input is inactive; when active it
                            // falls through to false.
                            if (!a.inputActive) {
                                a.redeemFireCode(); return true
                            }
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            // BACK is consumed only while the input is active, by hiding it.
                            if (a.inputActive) {
                                a.hideFireRedeemInput(); return true
                            }
                        }
                    }
                }
                // Every key or action not consumed above is passed on.
                false
            }
        }
    }
}
