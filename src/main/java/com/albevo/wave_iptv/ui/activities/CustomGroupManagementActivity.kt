/*
 * An activity for organizing groups of channels, movies and series. It keeps one collapsible
 * section per type ("LIVE", "VOD", "SERIE"), each with a group list, beside a grid of content
 * items whose checked state marks membership in the selected group. onCreate binds the views and
 * calls reloadGroups. selectType and onGroupSelected set selectedType, selectedGroupId and the
 * per-type memory in selectedGroupIds, then refresh the adapters, title and buttons. runSearch
 * starts loadGroupItems, which publishes rows through the content LiveData. Button state cascades
 * from updateActionButtons to updateSelectionButton to updateGroupFilterButton, so calling the
 * first refreshes all three.
 */
package com.albevo.wave_iptv.ui.activities

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.leanback.widget.GroupRepositoryOrReport
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.SearchOptimizer
import app.util.MultiTypeAdapter
import app.util.DialogShowListener
import app.util.FocusChangeHandler as SearchFocusListener

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity

import app.epg.GroupCountCache
import app.epg.MediaGroupCountCache
import app.epg.EpgAdapter
import app.epg.DialogClickListener as ClickHandler
import app.epg.ClickHandler as SearchTextClickListener
import app.epg.ActivityLaunchTask
import app.epg.ViewFocusListener
import app.epg.ViewKeyRouter

import java.util.Locale

import com.albevo.wave_iptv.ui.activities.GridLayoutChangeListener as LayoutChangeListener

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.session.SessionManager2

import app.cloudsync.ChannelsSource
import app.cloudsync.CustomGroupContent
import app.cloudsync.StandardGroup
import app.cloudsync.CustomGroupEntryKey
import app.cloudsync.CustomGroupSummary
import app.cloudsync.LoadCustomGroupEntriesLambda

import app.customgroups.DeferredFocusRunnable as ActivityRunnable
import app.customgroups.ColorOption
import app.customgroups.ContentKey
import app.customgroups.searchChannelsTask
import app.customgroups.CustomGroupCallback
import app.customgroups.DialogClickListener
import app.customgroups.channelQueryTask
import app.customgroups.searchRefreshJob
import app.customgroups.ItemMenuCallback
import app.customgroups.RefreshGroupsCoroutine
import app.customgroups.delayedGroupLoad
import app.customgroups.SectionBinding
import app.customgroups.repositoryLookupTask
import app.customgroups.selectionRestore
import app.customgroups.ToolbarClickListener

import app.model.ActionItem
import app.customgroups.preview.ChannelItem

/**
 * Most state is public and mutable, so helper classes constructed with this activity can read and
 * write it; several methods assume the view fields are bound, which happens only in onCreate.
 */
class CustomGroupManagementActivity : BaseActivity() {

    /**
     * Rows shown in the content grid. loadGroupItems, updateSelection and reloadGroups replace the
     * whole list rather than editing it, and the observer registered in onCreate reacts to each
     * replacement.
     */
    val content = MutableLiveData<List<ChannelItem>>()
    /**
     * The load started by the most recent runSearch call; the next call cancels it first, so at
     * most one search load runs at a time.
     */
    var filterJob: Job? = null
    /**
     * Group selected within selectedType, or null. Null disables the rename, delete and palette
     * buttons in updateActionButtons.
     */
    var selectedGroupId: Long? = null
    var entryPoint: String? = null

    lateinit var sessionManager: SessionManager2
    lateinit var repository: GroupRepositoryOrReport

    /**
     * Group summaries keyed by content type. Title lookups, the group actions dialog, section
     * expansion and findSelectedGroup all read from it, and a missing key is treated as an empty
     * list.
     */
    val groupsByType = LinkedHashMap<String, List<CustomGroupSummary>>()
    /**
     * Remembers the last chosen group per type, so switching back to a section restores it; the
     * three keys stay in place even when reloadGroups clears the values.
     */
    val selectedGroupIds: MutableMap<String, Long?> = mutableMapOf(
        "LIVE" to null,
        "VOD" to null,
        "SERIE" to null
    )
    /**
     * Any requested type other than "LIVE" or "SERIE" falls back to this default in onCreate.
     */
    var selectedType: String = "VOD"
    /**
     * Per-type group lists that decide only whether the group filter button is enabled (see
     * updateGroupFilterButton); reloadGroups empties the values but keeps the keys.
     */
    val groupsCache: MutableMap<String, List<StandardGroup>> = mutableMapOf(
        "LIVE" to emptyList(),
        "VOD" to emptyList(),
        "SERIE" to emptyList()
    )
    var isFirstLoad = true
    /**
     * When true, loadGroupItems lists the entries of the selected group instead of search results,
     * and the group filter button is disabled. updateActionButtons and updateSelectionButton turn
     * it off when there is no group or no selection.
     */
    var showSuccess = false
    /**
     * Type/id pairs checked in the current group. Rows built by loadGroupItems are marked checked
     * when their ContentKey is in this set.
     */
    var selectedKeys: Set<ContentKey> = emptySet()
    /**
     * The key most recently passed to updateSelection, recorded before content is replaced so the
     * observer can see which row changed.
     */
    var pendingSelection: ContentKey? = null

    /**
     * The group filter is described by these three fields, which are always cleared together.
     * lastFilterKey holds the type the filter was chosen for, and selectType drops the filter when
     * the type changes.
     */
    var filterGroupId: Long? = null
    var filterGroupValue: String? = null
    var lastFilterKey: String? = null
    var pendingFlag: Boolean? = null

    lateinit var contentGridLayoutManager: GridLayoutManager
    lateinit var contentAdapter: MultiTypeAdapter
    lateinit var liveGroupsAdapter: EpgAdapter
    lateinit var moviesGroupsAdapter: EpgAdapter
    lateinit var seriesGroupsAdapter: EpgAdapter
    /**
     * Bindings of each type's header, chevron, count, list, empty view, adapter and expanded flag,
     * keyed like groupsByType.
     */
    lateinit var sectionBindings: MutableMap<String, SectionBinding>

    lateinit var headerSubtitle: TextView
    lateinit var currentGroupTitle: TextView
    lateinit var createGroupButton: MaterialButton
    lateinit var renameGroupButton: MaterialButton
    lateinit var deleteGroupButton: MaterialButton
    lateinit var editPaletteButton: MaterialButton
    lateinit var liveSectionHeader: View
    lateinit var moviesSectionHeader: View
    lateinit var seriesSectionHeader: View
    lateinit var liveChevron: ImageView
    lateinit var moviesChevron: ImageView
    lateinit var seriesChevron: ImageView
    lateinit var liveCountView: TextView
    lateinit var moviesCountView: TextView
    lateinit var seriesCountView: TextView
    lateinit var liveGroupsRecycler: RecyclerView
    lateinit var moviesGroupsRecycler: RecyclerView
    lateinit var seriesGroupsRecycler: RecyclerView
    lateinit var liveEmptyGroupsView: TextView
    lateinit var moviesEmptyGroupsView: TextView
    lateinit var seriesEmptyGroupsView: TextView
    lateinit var contentRecycler: RecyclerView
    lateinit var emptyContentView: TextView
    lateinit var searchView: SearchView
    lateinit var filterSelectedButton: ImageButton
    lateinit var groupFilterButton: ImageButton

    /**
     * Eight palette choices, each pairing a hex color with the string resource for its label.
     */
    val colorOptions = listOf(
        ColorOption("#FFB300", R.string.custom_groups_color_amber),
        ColorOption("#7C4DFF", R.string.custom_groups_color_violet),
        ColorOption("#26A69A", R.string.custom_groups_color_teal),
        ColorOption("#42A5F5", R.string.custom_groups_color_sky),
        ColorOption("#EF5350", R.string.custom_groups_color_red),
        ColorOption("#AB47BC", R.string.custom_groups_color_purple),
        ColorOption("#FF7043", R.string.custom_groups_color_orange),
        ColorOption("#66BB6A", R.string.custom_groups_color_green)
    )

    companion object {
        const val ZERO = 0
    }

    /**
     * Views must be bound before updateActionButtons runs, because that call cascades into the
     * selection and filter buttons, the search view and the title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_group_management)

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window take input-method focus. The soft input
        // mode asks for the keyboard to be shown and pans the window rather than resizing it,
        // which would disturb the grid.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        sessionManager = SessionManager2.getInstance(this)
        val db = AppDatabase.getInstance(applicationContext)
        repository = GroupRepositoryOrReport(db)

        // An explicit group type extra wins. Otherwise the entry point maps "entry_epg" to LIVE
        // and "entry_films" to VOD, and anything else falls through to VOD below; for example, no
        // extras at all gives VOD.
        entryPoint = intent.getStringExtra("extra_entrypoint")
        val requestedType = intent.getStringExtra("extra_group_type")
            ?: when (entryPoint) {
                "entry_epg" -> "LIVE"
                "entry_films" -> "VOD"
                else -> null
            }
        selectedType = when (requestedType) {
            "LIVE", "SERIE" -> requestedType
            else -> "VOD"
        }

        headerSubtitle = findViewById(R.id.tvHeaderSubtitle)
        currentGroupTitle = findViewById(R.id.tvLibraryTitle)
        createGroupButton = findViewById(R.id.btnCreateGroup)
        renameGroupButton = findViewById(R.id.btnRenameGroup)
        deleteGroupButton = findViewById(R.id.btnDeleteGroup)
        editPaletteButton = findViewById(R.id.btnEditPalette)
        liveSectionHeader = findViewById(R.id.sectionLiveHeader)
        moviesSectionHeader = findViewById(R.id.sectionMoviesHeader)
        seriesSectionHeader = findViewById(R.id.sectionSeriesHeader)
        liveChevron = findViewById(R.id.ivSectionLiveChevron)
        moviesChevron = findViewById(R.id.ivSectionMoviesChevron)
        seriesChevron = findViewById(R.id.ivSectionSeriesChevron)
        liveCountView = findViewById(R.id.tvSectionLiveCount)
        moviesCountView = findViewById(R.id.tvSectionMoviesCount)
        seriesCountView = findViewById(R.id.tvSectionSeriesCount)
        liveGroupsRecycler = findViewById(R.id.rvGroupsLive)
        moviesGroupsRecycler = findViewById(R.id.rvGroupsMovies)
        seriesGroupsRecycler = findViewById(R.id.rvGroupsSeries)
        liveEmptyGroupsView = findViewById(R.id.tvEmptyGroupsLive)
        moviesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsMovies)
        seriesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsSeries)
        contentRecycler = findViewById(R.id.rvContentLibrary)
        emptyContentView = findViewById(R.id.tvEmptyContent)
        searchView = findViewById(R.id.searchContentView)
        filterSelectedButton = findViewById(R.id.btnFilterSelected)
        groupFilterButton = findViewById(R.id.btnGroupFilter)

        currentGroupTitle.isSelected = true

        // Runs before any group is loaded, so with selectedGroupId null the rename, delete and
        // palette buttons start disabled and the title shows the name hint.
        updateActionButtons()

        // Each section gets its own adapter; the three differ only in the integers passed to their
        // callbacks.
        liveGroupsAdapter = EpgAdapter(CustomGroupCallback(this, 2), ItemMenuCallback(this, 0))
        moviesGroupsAdapter = EpgAdapter(CustomGroupCallback(this, 3), ItemMenuCallback(this, 1))
        seriesGroupsAdapter = EpgAdapter(CustomGroupCallback(this, 4), ItemMenuCallback(this, 2))

        liveGroupsRecycler.layoutManager = LinearLayoutManager(this)
        liveGroupsRecycler.adapter = liveGroupsAdapter
        liveGroupsRecycler.setHasFixedSize(true)
        moviesGroupsRecycler.layoutManager = LinearLayoutManager(this)
        moviesGroupsRecycler.adapter = moviesGroupsAdapter
        moviesGroupsRecycler.setHasFixedSize(true)
        seriesGroupsRecycler.layoutManager = LinearLayoutManager(this)
        seriesGroupsRecycler.adapter = seriesGroupsAdapter
        seriesGroupsRecycler.setHasFixedSize(true)

        liveSectionHeader.setOnClickListener(ToolbarClickListener(this, 2))
        moviesSectionHeader.setOnClickListener(ToolbarClickListener(this, 3))
        seriesSectionHeader.setOnClickListener(ToolbarClickListener(this, 4))

        // Every type-keyed lookup in this class (setSectionExpanded, refreshSectionAdapters,
        // updateSectionVisibility) resolves through this map, so it must be filled before those
        // are called.
        sectionBindings = mutableMapOf(
            "LIVE" to SectionBinding(
                liveSectionHeader,
                liveChevron,
                liveCountView,
                liveGroupsRecycler,
                liveEmptyGroupsView,
                liveGroupsAdapter,
                true
            ),
            "VOD" to SectionBinding(
                moviesSectionHeader,
                moviesChevron,
                moviesCountView,
                moviesGroupsRecycler,
                moviesEmptyGroupsView,
                moviesGroupsAdapter,
                false
            ),
            "SERIE" to SectionBinding(
                seriesSectionHeader,
                seriesChevron,
                seriesCountView,
                seriesGroupsRecycler,
                seriesEmptyGroupsView,
                seriesGroupsAdapter,
                false
            )
        )
        // setSectionExpanded returns early when a section is already in the requested state. With
        // animate false, rotation and visibility are applied at once, without fades.
        setSectionExpanded("LIVE", true, animate = false)
        setSectionExpanded("VOD", false, animate = false)
        setSectionExpanded("SERIE", false, animate = false)

        // The content grid starts at 4 columns; updateGridColumns later widens it to 5 when the
        // width allows.
        contentAdapter = MultiTypeAdapter(CustomGroupCallback(this, 0))

        contentGridLayoutManager = GridLayoutManager(this, 4)
        contentRecycler.layoutManager = contentGridLayoutManager
        contentRecycler.adapter = contentAdapter
        contentRecycler.setHasFixedSize(true)

        val contentObserver = CustomGroupCallback(this, 1)
        // The observer forwards every new list to the callback. Seeding an empty list when no
        // value exists makes the observer receive an initial list instead of nothing.
        content.observe(this) { items -> contentObserver.invoke(items) }
        if (content.value == null) {
            content.value = emptyList()
        }

        // The layout listener follows width changes of the grid, and the posted runnable runs from
        // the message queue after onCreate returns.
        contentRecycler.addOnLayoutChangeListener(LayoutChangeListener(this, 1))
        contentRecycler.post(ActivityRunnable(this, 0))

        searchView.setOnQueryTextListener(ChannelsSource(this))
        val searchTextView = searchView.findViewById<TextView>(R.id.search_src_text)
        searchTextView?.let { textView ->
            textView.setTextColor(ContextCompat.getColor(this, R.color.text_primary))
            textView.setHintTextColor(ContextCompat.getColor(this, R.color.text_secondary))
            textView.textSize = 12f
            textView.setOnClickListener(SearchTextClickListener(this, textView, 14))
            textView.setOnKeyListener(ViewKeyRouter(this, 19))
        }
        searchView.findViewById<View>(R.id.search_plate)?.setBackgroundColor(Color.TRANSPARENT)
        searchTextView?.onFocusChangeListener = ViewFocusListener(this, 18)
        // Unlike the safe calls just above, this line requires the search text view to exist and
        // throws otherwise.
        searchView.setOnQueryTextFocusChangeListener(SearchFocusListener(this, searchTextView!!, 9))

        // Toolbar buttons share one listener class; the integer passed to it is what differs from
        // button to button.
        filterSelectedButton.setOnClickListener(ToolbarClickListener(this, 0))
        updateSelectionButton()
        groupFilterButton.setOnClickListener(ToolbarClickListener(this, 1))
        updateGroupFilterButton()
        createGroupButton.setOnClickListener(ToolbarClickListener(this, 5))
        renameGroupButton.setOnClickListener(ToolbarClickListener(this, 6))
        deleteGroupButton.setOnClickListener(ToolbarClickListener(this, 7))
        editPaletteButton.setOnClickListener(ToolbarClickListener(this, 8))

        updateHeaderSubtitle()

        // Loads groups for the active user and playlist. selectFirst and updateContent are passed
        // to the refresh coroutine, which receives no other instructions from here.
        reloadGroups(updateContent = true, selectFirst = true)

        val prefs = getSharedPreferences("custom_group_management_prefs", Context.MODE_PRIVATE)
        val activeUserId = sessionManager.getActiveUserId()
        // The "seen" flag is stored per user; -1 means no active user and maps to "global". For
        // example, user 42 reads "custom_group_tutorial_seen_42".
        val userSuffix = activeUserId.takeIf { it != -1L }?.toString() ?: "global"
        val tutorialKey = "custom_group_tutorial_seen_$userSuffix"
        val shouldShowTutorial = !prefs.getBoolean(tutorialKey, false)
        // Posting to the decor view delays the tutorial until after onCreate, once the window is
        // being laid out.
        if (shouldShowTutorial) {
            window.decorView.post(ActivityLaunchTask(this, prefs, tutorialKey, 25))
        }
    }

    /**
     * Live counts and movie/series counts sit in separate caches, so VOD and SERIE both clear
     * MediaGroupCountCache. Any other type string does nothing.
     */
    fun invalidateCaches(type: String) {
        when (type) {
            "LIVE" -> GroupCountCache.invalidate()
            "VOD", "SERIE" -> MediaGroupCountCache.invalidateCaches()
        }
    }

    /**
     * currentStep is a shared mutable counter, so callers advance or rewind it and then call this
     * method to redraw the step from its value.
     */
    fun updateTutorialStep(
        totalSteps: Int,
        stepIndicator: TextView,
        tutorialFlipper: ViewFlipper,
        btnBack: MaterialButton,
        btnNext: MaterialButton,
        dots: List<View>,
        currentStep: Ref.IntRef
    ) {
        // The flipper child index equals the zero-based step, while the counter text is one-based.
        // For example, step 2 of 4 shows child 2 and the text "3/4" through the format string.
        tutorialFlipper.displayedChild = currentStep.element
        stepIndicator.text = getString(R.string.custom_groups_tutorial_counter, currentStep.element + 1, totalSteps)

        val isFirst = currentStep.element == 0
        // On the first step Back is hidden and disabled; on the last step Next shows the done
        // label instead of next.
        val isLast = currentStep.element == totalSteps - 1
        btnBack.visibility = if (!isFirst) View.VISIBLE else View.GONE
        btnBack.isEnabled = !isFirst
        btnNext.setText(if (isLast) R.string.custom_groups_tutorial_done else R.string.custom_groups_tutorial_next)

        // Dots are matched to steps by index: the active dot gets the accent tint at full opacity
        // and the others are grey at half opacity. Dots beyond totalSteps are still tinted.
        val activeStep = currentStep.element
        if (dots.isNotEmpty()) {
            val activeColor = ContextCompat.getColor(this, R.color.accent_color)
            val inactiveColor = ContextCompat.getColor(this, R.color.text_secondary)
            dots.forEachIndexed { index, dot ->
                ViewCompat.setBackgroundTintList(
                    dot,
                    ColorStateList.valueOf(if (index == activeStep) activeColor else inactiveColor)
                )
                dot.alpha = if (index == activeStep) 1f else 0.5f
            }
        }
    }

    /**
     * Fits the grid to its parent: it picks 4 or 5 columns and shrinks the grid's width to exactly
     * that many items plus gaps and padding, pinned to the start edge.
     */
    fun updateGridColumns() {
        if (!::contentGridLayoutManager.isInitialized) return
        // Returns early until the parent has a measured width, so it is harmless to call before
        // the first layout.
        val parentWidth = (contentRecycler.parent as? View)?.width ?: return
        if (parentWidth <= 0) return

        // Margins come from the grid's own layout params, and the available width is the parent
        // width minus both margins.
        val layoutParams = contentRecycler.layoutParams as? ViewGroup.MarginLayoutParams
            ?: return
        val availableWidth = parentWidth - layoutParams.marginStart - layoutParams.marginEnd
        if (availableWidth <= 0) return

        val maxItemWidth = resources.getDimensionPixelSize(R.dimen.custom_group_grid_max_item_width)
        val spacing = resources.getDimensionPixelSize(R.dimen.custom_group_grid_item_spacing)
        val horizontalPadding = contentRecycler.paddingStart + contentRecycler.paddingEnd

        // Update column count based on available width
        val columns = (availableWidth / maxItemWidth).coerceAtLeast(1).coerceIn(4, 5)
        // Worked example with max item width 200, spacing 16 and padding 32. An available width of
        // 900 gives 900/200 = 4 columns and a width of 48 + 800 + 32 = 880. A width of 1300 gives
        // 6, clamped to 5, and a width of 64 + 1000 + 32 = 1096.
        val targetWidth = spacing * (columns - 1) + columns * maxItemWidth + horizontalPadding
        // Because the result of coerceIn is always 4 or 5, on narrow screens the target can exceed
        // the available width; this cap keeps the grid inside its parent.
        val newWidth = targetWidth.coerceAtMost(availableWidth)

        val lp = contentRecycler.layoutParams as ConstraintLayout.LayoutParams
        lp.width = newWidth
        // This cast requires the grid to sit in a ConstraintLayout and throws otherwise. A bias of
        // 0 anchors the narrowed grid at the start edge.
        lp.horizontalBias = 0f
        contentRecycler.layoutParams = lp

        if (contentGridLayoutManager.spanCount != columns) {
            contentGridLayoutManager.spanCount = columns
        }
    }

    /**
     * The tapped group is remembered for its type before anything else, so that when the type
     * differs, selectType (with force false) reads it back from selectedGroupIds.
     */
    @Suppress("UNCHECKED_CAST")
    fun onGroupSelected(type: String, item: ActionItem) {
        selectedGroupIds[type] = item.id
        if (selectedType != type) {
            selectType(type, resetSearch = true, force = false, animate = true)
            return
        }
        val groupId = item.id
        // Only a newly chosen group reloads its selection. Re-tapping the current group just
        // refreshes the buttons, title and scroll position.
        if (selectedGroupId != groupId) {
            selectedGroupId = groupId
            refreshSectionAdapters()
            updateCurrentTitle(type, groupId)
            scrollToSelected(groupId, type, animate = true)
            val playlistId = sessionManager.getActivePlaylistId()
            // -1 means no active playlist: the checked set is cleared locally instead of launching
            // a load for the item.
            if (playlistId == -1L) {
                selectedKeys = emptySet()
                updateSelectionButton()
            } else {
                lifecycleScope.launch(
                    block = { searchRefreshJob(this@CustomGroupManagementActivity, item, playlistId) }
                )
            }
        } else {
            updateActionButtons()
            scrollToSelected(groupId, type, animate = true)
            updateCurrentTitle(type, groupId)
        }
    }

    /**
     * Opens the rename/delete menu for a group. It does nothing if the type has no list or the id
     * is not in it.
     */
    fun showGroupActions(type: String, groupId: Long) {
        val groups = groupsByType[type] ?: return
        val summary = groups.firstOrNull { it.group.id == groupId } ?: return
        val actions = arrayOf(
            getString(R.string.custom_groups_action_rename),
            getString(R.string.custom_groups_action_delete)
        )
        val builder = MaterialAlertDialogBuilder(this)
        // The title prefers the custom name, then the original name, then an empty string.
        val titled = builder.setTitle(summary.group.customName ?: summary.group.originalName ?: "")
        // The menu items are, in order, rename then delete.
        titled.setItems(actions, DialogClickListener(this, summary, 1))
        createStyledDialog(titled).show()
    }

    /**
     * Any type other than LIVE or SERIE is named as movies in the toast.
     */
    fun showTypeToast(type: String) {
        val typeRes = when (type) {
            "LIVE" -> R.string.custom_groups_toast_type_live
            "SERIE" -> R.string.custom_groups_toast_type_series
            else -> R.string.custom_groups_toast_type_movies
        }
        Toast.makeText(
            this,
            getString(R.string.custom_groups_toast_select_group, getString(typeRes)),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Tapping an open header only collapses it and keeps selectedType. Tapping a closed one makes
     * it the active type with force, which also collapses the others and ensures a group is
     * selected.
     */
    fun toggleSection(type: String) {
        val section = sectionBindings[type] ?: return
        if (section.expanded) {
            setSectionExpanded(type, expanded = false, animate = true)
        } else {
            selectType(type, resetSearch = true, force = true, animate = true)
        }
    }

    /**
     * Expanding shows the group list or, when the type has no groups, the empty view. Collapsing
     * hides both. The chevron turns to 90 degrees when open and 0 when closed.
     */
    fun setSectionExpanded(type: String, expanded: Boolean, animate: Boolean) {
        val section = sectionBindings[type] ?: return
        // Repeated calls with the same state are no-ops, so no animation restarts and visibility
        // is not reapplied.
        if (section.expanded == expanded) return

        section.expanded = expanded
        val targetRotation = if (expanded) 90f else 0f
        if (animate) {
            section.chevron.animate().rotation(targetRotation).setDuration(150).start()
        } else {
            section.chevron.rotation = targetRotation
        }

        val recycler = section.recycler
        val emptyView = section.emptyView

        if (expanded) {
            val groups = groupsByType[type]
            if (groups != null && groups.isNotEmpty()) {
                // A list that is already visible is left alone, so re-expanding does not flash it
                // from transparent.
                if (recycler.visibility != View.VISIBLE) {
                    recycler.alpha = if (animate) 0f else 1f
                    recycler.visibility = View.VISIBLE
                    if (animate) recycler.animate().alpha(1f).setDuration(150).start()
                }
                emptyView.visibility = View.GONE
            } else {
                recycler.visibility = View.GONE
                emptyView.alpha = if (animate) 0f else 1f
                emptyView.visibility = View.VISIBLE
                if (animate) emptyView.animate().alpha(1f).setDuration(150).start()
            }
        } else {
            // Collapsed: ensure both recycler and emptyView are hidden
            for (view in listOf(recycler, emptyView)) {
                // Only visible views are faded out. The end action restores alpha to 1 so that
                // later plain visibility toggles, such as updateSectionVisibility, show the view
                // fully opaque.
                if (view.visibility == View.VISIBLE) {
                    if (animate) {
                        view.animate().alpha(0f).setDuration(120)
                            .withEndAction { view.visibility = View.GONE; view.alpha = 1f }
                            .start()
                    } else {
                        view.visibility = View.GONE
                        view.alpha = 1f
                    }
                }
            }
        }
    }

    /**
     * Closes every section except activeType; sections already closed are skipped.
     */
    fun collapseOtherSections(activeType: String, animate: Boolean) {
        sectionBindings
            .filterKeys { it != activeType }
            .forEach { (type, section) ->
                if (section.expanded) {
                    setSectionExpanded(type, expanded = false, animate = animate)
                }
            }
    }

    /**
     * Switches the active type. With force, it falls back to the type's first group when none is
     * remembered and stores that choice; without force, it takes the remembered id, which may be
     * null.
     */
    @Suppress("UNCHECKED_CAST")
    fun selectType(
        type: String,
        resetSearch: Boolean,
        force: Boolean,
        animate: Boolean
    ) {
        if (selectedType != type || force) {
            selectedType = type
            updateHeaderSubtitle()
        }

        val filterKey = lastFilterKey
        // A group filter chosen under another type does not carry over. For example, a filter set
        // while on LIVE is cleared on switching to VOD.
        if (filterKey != null && filterKey != selectedType) {
            filterGroupId = null
            filterGroupValue = null
            lastFilterKey = null
        }

        // The section changes here always animate; the animate argument only controls whether
        // scrollToSelected scrolls.
        collapseOtherSections(type, animate = true)
        setSectionExpanded(type, expanded = true, animate = true)

        if (force) {
            // Example: VOD with nothing remembered and groups [7, 9] selects 7 and records it in
            // selectedGroupIds.
            val groupId = selectedGroupIds[type] ?: groupsByType[type]?.firstOrNull()?.group?.id
            selectedGroupIds[type] = groupId
            selectedGroupId = groupId
        } else {
            selectedGroupId = selectedGroupIds[type]
        }

        refreshSectionAdapters()
        updateCurrentTitle(type, selectedGroupId)
        updateActionButtons()
        updateGroupFilterButton()

        // Reloads the checked set for the newly active selection in a coroutine; the playlist id
        // is read once, at call time.
        val playlistId = sessionManager.getActivePlaylistId()
        lifecycleScope.launch(
            block = { selectionRestore(playlistId, this@CustomGroupManagementActivity) }
        )

        scrollToSelected(selectedGroupId, type, animate)

        // Reruns the current query, with immediate false, so the grid reflects the new type or
        // filter.
        if (resetSearch) {
            runSearch(searchView.query?.toString().orEmpty(), immediate = false)
        }
    }

    /**
     * Scrolls the section list to a group. Nothing happens when animate is false, when groupId is
     * null, or when the adapter has no row for the id.
     */
    fun scrollToSelected(groupId: Long?, type: String, animate: Boolean) {
        if (!animate || groupId == null) return
        val binding = sectionBindings[type] ?: return
        val position = binding.adapter.indexOfId(groupId) ?: return
        // Posting defers the scroll until the list has processed pending updates and can reach the
        // position.
        binding.recycler.post(androidx.media3.exoplayer.audio.ViewActionRunnable(binding, position, 14))
    }

    /**
     * Starts a content load for the query, trimmed at both ends, so "  news " searches "news".
     */
    @Suppress("UNCHECKED_CAST")
    fun runSearch(query: String, immediate: Boolean) {
        val trimmed = query.trim()
        // Cancelling first keeps a slower earlier search from landing after a newer one.
        filterJob?.cancel()
        filterJob = lifecycleScope.launch(
            block = { delayedGroupLoad(immediate, this@CustomGroupManagementActivity, trimmed) }
        )
    }

    /**
     * Loads groups when both a user and a playlist are active (neither is -1). Otherwise it resets
     * the screen to an empty state.
     */
    @Suppress("UNCHECKED_CAST")
    fun reloadGroups(updateContent: Boolean, selectFirst: Boolean) {
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        if (userId != -1L && playlistId != -1L) {
            val refresh = RefreshGroupsCoroutine(this, selectFirst, updateContent, userId, playlistId)
            lifecycleScope.launch { refresh.run() }
            return
        }
        // No active user or playlist: clear every section and the content list
        groupsByType.clear()
        // Values are cleared but the type keys are kept, so later lookups by type still find an
        // entry.
        groupsCache.keys.forEach { groupsCache[it] = emptyList() }
        selectedGroupIds.keys.forEach { selectedGroupIds[it] = null }
        selectedGroupId = null
        filterGroupId = null
        filterGroupValue = null
        lastFilterKey = null
        sectionBindings.values.forEach { section ->
            section.adapter.submitItems(emptyList())
            // Counts read "(0)" because the reset leaves no groups in any section.
            section.countView.text = "(0)"
        }
        content.value = emptyList()
        emptyContentView.visibility = View.VISIBLE
        selectedKeys = emptySet()
        updateCurrentTitle(selectedType, null)
        updateActionButtons()
        updateGroupFilterButton()
        // Re-derives each section's list or empty-view visibility from its expanded flag, now that
        // every type has no groups.
        sectionBindings.keys.forEach { updateSectionVisibility(it) }
    }

    /**
     * Shows a text dialog prefilled with the group's current name; the save button's handler
     * receives the input field to read the new name.
     */
    fun showRenameDialog(summary: CustomGroupSummary) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_custom_group_text_input, null)
        val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
        val inputEditText = dialogView.findViewById<TextInputEditText>(R.id.dialogInputEditText)

        // Set hint and enable floating hint
        inputLayout.hint = getString(R.string.custom_groups_dialog_name_hint)
        inputLayout.isHintEnabled = true
        inputLayout.isHintAnimationEnabled = true

        inputEditText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        inputEditText.setText(summary.group.customName ?: summary.group.originalName ?: "")
        // Places the cursor after the prefilled text, or at 0 when the field is empty.
        inputEditText.setSelection(inputEditText.text?.length ?: 0)

        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.custom_groups_action_rename)
        // The dialog is built here rather than through createStyledDialog, so it gets its own show
        // listener that also receives the input field.
        val dialog = builder
            .setView(dialogView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_save, ClickHandler(inputEditText, this, summary, 3))
            .create()
        // Set dialog-specific background
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        dialog.setOnShowListener(app.customgroups.DialogShowListener(inputEditText, this, dialog, 0))
        dialog.show()
    }

    /**
     * Asks for confirmation before deleting. Cancel has no listener and only dismisses the dialog.
     */
    fun showDeleteDialog(summary: CustomGroupSummary) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.custom_groups_action_delete)
        builder.setMessage(R.string.custom_groups_dialog_delete_confirm)
        val configured = builder
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_delete, DialogClickListener(this, summary, 0))
        createStyledDialog(configured).show()
    }

    /**
     * Builds a dialog with the shared background. The show listener must be attached before show()
     * for it to fire, so callers show the returned dialog and do not create their own.
     */
    fun createStyledDialog(builder: MaterialAlertDialogBuilder): AlertDialog {
        val dialog = builder.create()
        // Set dialog-specific background
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        dialog.setOnShowListener(DialogShowListener(dialog, this, 7))
        return dialog
    }

    fun updateHeaderSubtitle() {
        val typeLabel = when (selectedType) {
            "SERIE" -> getString(R.string.custom_groups_type_series)
            "LIVE" -> getString(R.string.custom_groups_type_live)
            else -> getString(R.string.custom_groups_type_movies)
        }.lowercase(Locale.ROOT)
        // Lowercasing with Locale.ROOT keeps the label's casing independent of the device
        // language.
        headerSubtitle.text = getString(R.string.custom_groups_header_subtitle, typeLabel)
    }

    /**
     * Enables the rename, delete and palette buttons only when a group is selected. Disabled
     * buttons also lose focusability, so D-pad navigation skips them.
     */
    fun updateActionButtons() {
        val enabled = selectedGroupId != null
        val buttons = listOf(renameGroupButton, deleteGroupButton, editPaletteButton)

        // Actualizar estado de los botones
        buttons.forEach { button ->
            button.isEnabled = enabled
            button.isFocusable = enabled
            button.isFocusableInTouchMode = enabled
            button.alpha = if (enabled) 1f else 0.45f
        }

        // Manejar caso donde ningún grupo está seleccionado
        if (!enabled) {
            // If focus sits on a button that just became unfocusable, it moves to the search view
            // so focus is not lost.
            if (buttons.any { it.isFocused }) {
                searchView.requestFocus()
            }
            updateCurrentTitle(selectedType, null)
        }

        if (!enabled) {
            // Success mode needs a selected group, so it is turned off when there is none.
            showSuccess = false
        }
        // Cascades into updateSelectionButton and from there into updateGroupFilterButton.
        updateSelectionButton()
    }

    /**
     * Shows the selected group's name. The name hint is used when no group is selected, when the
     * id is not in the type's list, or when both names are null or blank.
     */
    fun updateCurrentTitle(type: String, groupId: Long?) {
        val titleText = if (groupId != null) {
            val name = groupsByType[type]
                ?.firstOrNull { it.group.id == groupId }
                ?.let { it.group.customName ?: it.group.originalName }
                ?.takeIf { !it.isNullOrBlank() }

            // Usar nombre del grupo o hint como fallback
            name ?: getString(R.string.custom_groups_dialog_name_hint)
        } else {
            // Si no hay grupo seleccionado, mostrar hint
            getString(R.string.custom_groups_dialog_name_hint)
        }

        currentGroupTitle.text = titleText
        currentGroupTitle.isSelected = true
    }

    fun updateSelectionButton() {
        val hasItems = selectedKeys.isNotEmpty()
        // Success mode cannot outlast an empty selection; it switches off as soon as nothing is
        // checked.
        if (!hasItems && showSuccess) {
            showSuccess = false
        }
        val enabled = hasItems
        // Grey when nothing is checked, green in success mode, accent otherwise. The selected
        // state mirrors success mode.
        val tintColor = when {
            !hasItems -> ContextCompat.getColor(this, R.color.text_secondary)
            showSuccess -> ContextCompat.getColor(this, R.color.custom_group_success_green)
            else -> ContextCompat.getColor(this, R.color.accent_color)
        }
        filterSelectedButton.apply {
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.4f
            imageTintList = ColorStateList.valueOf(tintColor)
            isSelected = showSuccess
        }
        updateGroupFilterButton()
    }

    fun updateGroupFilterButton() {
        val hasGroups = groupsCache[selectedType].orEmpty().isNotEmpty()
        // The filter button needs cached groups for the current type and is disabled in success
        // mode. Its icon is accent-tinted only while a filter is active.
        val enabled = hasGroups && !showSuccess
        groupFilterButton.isEnabled = enabled
        groupFilterButton.alpha = if (enabled) 1f else 0.4f
        val tintColor = when {
            !enabled -> ContextCompat.getColor(this, R.color.text_secondary)
            filterGroupId != null -> ContextCompat.getColor(this, R.color.accent_color)
            else -> ContextCompat.getColor(this, R.color.text_secondary)
        }
        groupFilterButton.imageTintList = ColorStateList.valueOf(tintColor)
        // The accessibility description names the filter value only when a filter id is set and
        // the value is not blank.
        val description = if (filterGroupId != null && !filterGroupValue.isNullOrBlank()) {
            getString(R.string.custom_groups_filter_groups_with_value, filterGroupValue)
        } else {
            getString(R.string.custom_groups_filter_groups)
        }
        groupFilterButton.contentDescription = description
    }

    /**
     * Applies the same rule as setSectionExpanded without animation: an expanded section shows its
     * list or its empty view, and a collapsed one shows neither.
     */
    fun updateSectionVisibility(type: String) {
        val section = sectionBindings[type] ?: return

        val groups = groupsByType[type].orEmpty()
        val recycler = section.recycler
        val emptyView = section.emptyView

        val hasGroups = groups.isNotEmpty()
        val isExpanded = section.expanded

        if (isExpanded) {
            recycler.isVisible = hasGroups
            emptyView.isVisible = !hasGroups
        } else {
            recycler.isVisible = false
            emptyView.isVisible = false
        }
    }

    /**
     * Only the active type's adapter receives the selected id and the other two get null, so at
     * most one group is highlighted across sections.
     */
    fun refreshSectionAdapters() {
        sectionBindings["LIVE"]?.adapter?.setSelectedId(if (selectedType == "LIVE") selectedGroupId else null)
        sectionBindings["VOD"]?.adapter?.setSelectedId(if (selectedType == "VOD") selectedGroupId else null)
        sectionBindings["SERIE"]?.adapter?.setSelectedId(if (selectedType == "SERIE") selectedGroupId else null)
    }

    fun findSelectedGroup(): CustomGroupSummary? {
        val groupId = selectedGroupId ?: return null
        val type = selectedType
        // Returns null when nothing is selected or the id is not in the current type's list.
        return groupsByType[type]?.firstOrNull { it.group.id == groupId }
    }

    /**
     * Restyles the positive, negative and neutral buttons. getButton returns null until the dialog
     * has been shown, and missing buttons are skipped.
     */
    fun styleDialogButtons(dialog: AlertDialog) {
        val buttonIds = listOf(
            DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL
        )
        val background = ContextCompat.getDrawable(this, R.drawable.action_button_background)
        val textColor = ContextCompat.getColor(this, android.R.color.white)
        // Sizes are converted from dp; at density 2.0 this gives 36 px horizontal padding, 20 px
        // vertical padding and 16 px margins.
        val horizontalPadding = (resources.displayMetrics.density * 18f).roundToInt()
        val verticalPadding = (resources.displayMetrics.density * 10f).roundToInt()
        val margin = (resources.displayMetrics.density * 8f).roundToInt()

        buttonIds.forEach { id ->
            dialog.getButton(id)?.apply {
                // Each button gets its own mutated copy of the background, so state changes on one
                // button do not affect the others.
                val drawableForButton = background?.constantState?.newDrawable()?.mutate()
                setBackground(drawableForButton)
                // Removing the tint and the state list animator keeps the theme from recoloring
                // the background or animating elevation on press.
                backgroundTintList = null
                setTextColor(textColor)
                stateListAnimator = null
                isAllCaps = false
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    marginStart = margin
                    marginEnd = margin
                }
            }
        }
    }

    /**
     * Checks or unchecks one content row matched by type and id. If no row matches, nothing
     * changes and pendingSelection is not updated.
     */
    fun updateSelection(key: ContentKey, selected: Boolean) {
        val current = content.value ?: emptyList()
        val index = current.indexOfFirst { it.type == key.type && it.id == key.contentId }
        if (index == -1) {
            return
        }
        val currentItem = current[index]
        // When the row already has the requested state, the key is recorded but no new list is
        // emitted.
        if (currentItem.isChecked == selected) {
            pendingSelection = key
            return
        }
        val updated = current.toMutableList()
        updated[index] = currentItem.copy(isChecked = selected)
        // The key is set before the new list is assigned, so the observer, which setValue calls at
        // once on the main thread, already sees it.
        pendingSelection = key
        content.value = updated
    }

    /**
     * Builds the grid rows for a query and assigns them to content. Because it sets the value
     * directly, it must resume on the main thread.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadGroupItems(query: String) {
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        // Without an active user or playlist (-1), the grid is emptied and no query runs.
        if (userId == -1L || playlistId == -1L) {
            content.value = emptyList()
            return
        }

        val normalizedQuery = SearchOptimizer.normalizeSearchText(query)
        // Variants are only built for a non-blank query; a blank query passes an empty list.
        val searchVariants: List<String> = if (query.isBlank()) {
            emptyList()
        } else {
            ArrayList(SearchOptimizer.buildVariants(query))
        }
        // Content comes from one of three sources. Success mode lists the selected group's entries
        // and ignores the query. With no filter, a search over the playlist runs. With a group
        // filter, the filtered items are matched locally against the query.
        val items: List<CustomGroupContent> = if (showSuccess) {
            val groupId = selectedGroupId
            if (groupId == null) {
                emptyList()
            } else {
                repositoryLookupTask(this, groupId, userId)
            }
        } else {
            val filterId = filterGroupId
            if (filterId == null) {
                searchChannelsTask(this, query, normalizedQuery, userId, playlistId, searchVariants)
            } else {
                // The filter may belong to another type; its results are then narrowed to items of
                // the current type.
                val filterType = lastFilterKey ?: selectedType
                val baseItems = channelQueryTask(this, userId, playlistId, filterType, filterId).let { list ->
                    if (filterType != selectedType) list.filter { it.type == selectedType } else list
                }
                if (query.isBlank()) {
                    baseItems
                } else {
                    baseItems.filter { matchesQuery(it, normalizedQuery) }
                }
            }
        }
        // Only items from the active playlist reach the grid, whichever source produced them.
        val filteredItems = items.filter { it.playlistId == playlistId }

        val simpleItems = filteredItems.map { item ->
            val type = item.type
            // Live rows use a non-blank group name as subtitle, or none. Other types keep the
            // item's own subtitle.
            val subtitle = if (type == "LIVE") {
                item.groupName?.takeIf { group -> group.isNotBlank() }
            } else {
                item.subtitle
            }
            // The meta line falls back to a label when the group name is null or blank: the live
            // type label for live items, and the unassigned-group label for everything else.
            val meta = when (type) {
                "LIVE" ->
                    item.groupName?.takeIf { value -> value.isNotBlank() }
                        ?: getString(R.string.custom_groups_type_live)
                else ->
                    item.groupName?.takeIf { value -> value.isNotBlank() }
                        ?: getString(R.string.custom_groups_group_unassigned)
            }
            // Row checked state comes from selectedKeys, so reloading that set and then reloading
            // content keeps the two in agreement.
            val selected = selectedKeys.contains(ContentKey(type, item.id))
            ChannelItem(
                item.id,
                item.title,
                subtitle,
                meta,
                item.posterUrl,
                item.playlistId,
                type,
                item.original,
                selected,
                item.groupName
            )
        }

        content.value = simpleItems
    }

    /**
     * Reloads the checked set for a group. A null group clears it at once without touching the
     * database.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun restoreSelectionFromDatabase(groupId: Long?, playlistId: Long) {
        if (groupId == null) {
            selectedKeys = emptySet()
            updateSelectionButton()
            return
        }
        val loadEntries = LoadCustomGroupEntriesLambda(repository, groupId)
        // Entries are loaded on the IO dispatcher. Execution then returns to the caller's context,
        // where selectedKeys and the button are updated.
        val entries = withContext(Dispatchers.IO) { loadEntries() }
        // Entries from other playlists are dropped, so the checked set only covers items the grid
        // can show.
        selectedKeys = entries.filter { it.playlistId == playlistId }
            .map { ContentKey(it.contentType, it.contentId) }
            .toSet()
        updateSelectionButton()
    }

    /**
     * Matching is by substring after normalizing both sides with the same function.
     * normalizedQuery must already be normalized.
     */
    fun matchesQuery(content: CustomGroupContent, normalizedQuery: String): Boolean {
        // An empty normalized query matches everything.
        if (normalizedQuery.isEmpty()) return true
        val primaryFields = listOfNotNull(
            content.title,
            content.subtitle,
            content.groupName,
            content.playlistName
        )
        // Title, subtitle, group name and playlist name are checked first; null fields are
        // skipped.
        if (primaryFields.any { field ->
                SearchOptimizer.normalizeSearchText(field).contains(normalizedQuery)
            }
        ) {
            return true
        }
        // Otherwise the entity's own fields are searched, with a different field set per entity
        // type. Originals of any other type never match at this step.
        return when (val original = content.original) {
            is FilmEntity -> listOfNotNull(
                original.name,
                original.description,
                original.trailerUrl,
                original.genre
            ).any { field -> SearchOptimizer.normalizeSearchText(field).contains(normalizedQuery) }
            is SerieEntity -> listOfNotNull(
                original.extraInfo,
                original.title,
                original.language,
                original.playlistName,
                original.extraMeta,
                original.categoryName
            ).any { field -> SearchOptimizer.normalizeSearchText(field).contains(normalizedQuery) }
            is ChaineTVEntity -> listOfNotNull(
                original.name,
                original.customGroup,
                original.group
            ).any { field -> SearchOptimizer.normalizeSearchText(field).contains(normalizedQuery) }
            else -> false
        }
    }

    /** The focus listeners' name for [hideKeyboard]. */
    /** Focuses the content row at a position after a list update; the grid itself when the row is not laid out. */
    fun focusContentAtPosition(position: Int) {
        val row = contentRecycler.findViewHolderForAdapterPosition(position)?.itemView
        if (row != null) row.requestFocus() else contentRecycler.requestFocus()
    }

    fun updateFocusState(targetView: View?, clearFocus: Boolean) = hideKeyboard(targetView, clearFocus)

    fun hideKeyboard(targetView: View?, clearFocus: Boolean) {
        // The keyboard is hidden only when the view is attached to a window and the service is
        // available. Clearing focus and hiding the cursor happen either way.
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val windowToken = targetView?.windowToken

        if (windowToken != null && manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0)
        }
        // Focus is cleared only on request, but the cursor is hidden for any text view passed in.
        if (clearFocus && targetView != null) {
            targetView.clearFocus()
        }
        (targetView as? TextView)?.isCursorVisible = false
    }
}
