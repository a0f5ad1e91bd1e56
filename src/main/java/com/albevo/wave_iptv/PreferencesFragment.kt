/*
 * Builds and runs the settings screen. onCreateView inflates the layout and reads stored values
 * from the "IPTVPrefs" SharedPreferences file. It writes a readable label into each value TextView
 * and attaches a listener object to each row; that listener is built with this fragment, the
 * preferences and the view it updates. Language lives in a separate "wave_iptv_prefs" file, read
 * by currentLanguage and written by applyLanguage, while the timezone and catch-up labels are
 * rebuilt from EpgTimezone and IptvUtils, and settingsListener is registered with EpgTimezone only
 * between onStart and onStop. The companion maps buffer preset names to four timing values and
 * stores them together.
 */
package com.albevo.wave_iptv

import androidx.core.content.ContextCompat

import androidx.appcompat.app.AlertDialog

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.tagged.TaggedHolder as FragmentCallback


import app.epg.DelayedRestartRunnable
import app.epg.DialogDismissListener
import app.epg.FragmentObserver
import app.epg.LanguageChooseListener
import app.epg.PreferenceClickListener
import app.epg.PreferenceClickListener2
import app.epg.PreferenceClickListener3
import app.epg.PreferenceToggleListener
import app.epg.ScreenCallback
import app.epg.ToggleClickListener
import app.epg.UserAgentClickListener

import app.session.SubscriptionManager

import app.util.ClickHandler2
import app.util.EpgTimezone
import app.util.IptvUtils
import app.util.ScrollFocusTask
import app.util.TaggedHolder

import com.haxapps.waveiptv.R

import java.util.Locale

/**
 * The view fields below are filled in onCreateView and stay null until it runs, which is why the
 * update methods check them or isAdded before touching them.
 */
class PreferencesFragment : Fragment() {
    /**
     * Shows the display name of the active language; applyLanguage rewrites it after a new choice
     * is confirmed.
     */
    @JvmField
    var currentLanguageView: TextView? = null
    /**
     * Language row; clicks go to PreferenceClickListener with selector 0, while the language label
     * itself uses selector 1.
     */
    @JvmField
    var languageSelectorLayout: View? = null
    /**
     * Timezone label, written only by updateTimezoneText.
     */
    @JvmField
    var currentTimezoneView: TextView? = null
    /**
     * Catch-up offset label, written only by updateCatchupOffsetText.
     */
    @JvmField
    var currentCatchupOffsetView: TextView? = null
    /**
     * Shared SubscriptionManager instance; it stays null if getInstance throws in onCreateView,
     * and the ?. calls then skip both the premium observer and onResume's premium call.
     */
    @JvmField
    var dataManager: SubscriptionManager? = null
    /**
     * The four section headers are kept as fields so refreshPremiumBadges can decorate their
     * titles after the view is built.
     */
    @JvmField
    var playerHeader: LinearLayout? = null
    @JvmField
    var historyFavHeader: LinearLayout? = null
    @JvmField
    var interfaceHeader: LinearLayout? = null
    @JvmField
    var searchHeader: LinearLayout? = null
    /**
     * Used only for the title alpha in addPremiumBadge, 1 when true and 0.7 when false; set to
     * false when subscription setup throws.
     */
    @JvmField
    var premiumAccessible: Boolean = false
    /**
     * Created once with the fragment, so onStop removes the same instance that onStart added; a
     * new object per call would leave the earlier one registered.
     */
    @JvmField
    val settingsListener: ScreenCallback = ScreenCallback(this, 0)

    /**
     * The preset goes through normalizeBufferPreset first. Null, empty or unknown values therefore
     * show the auto label, and the bare "custom" shows the standard label because it becomes
     * custom_2.
     */
    fun setBufferPresetLabel(valueView: TextView?, preset: String?) {
        val label = when (normalizeBufferPreset(preset)) {
            "fast" -> getString(R.string.prefs_buffer_fast)
            "balanced" -> getString(R.string.prefs_buffer_balanced)
            "conservative" -> getString(R.string.prefs_buffer_conservative)
            "custom_0" -> getString(R.string.prefs_buffer_ultra_fast)
            "custom_1" -> getString(R.string.prefs_buffer_gaming)
            "custom_2" -> getString(R.string.prefs_buffer_standard)
            "custom_3" -> getString(R.string.prefs_buffer_stable)
            "custom_4" -> getString(R.string.prefs_buffer_maximum)
            else -> getString(R.string.prefs_buffer_auto)
        }
        // valueView must not be null here; the caller in onCreateView checks it first.
        valueView!!.setText(label)
    }


    /**
     * Builds a new language dialog on every call. Eleven radio buttons, codes and names are
     * matched by array index. The confirm button hands all three arrays, the starting language and
     * the dialog to LanguageChooseListener.
     */
    fun showLanguageDialog() {
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.AlertDialogTheme
        )
        // Inflated with a null parent because the dialog, not an existing view tree, hosts this
        // layout.
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_language_selector, null)
        builder.setView(dialogView)

        val dialog = builder.create()

        val radioGroup = dialogView.findViewById<RadioGroup>(R.id.radioGroupLanguages)
        val rbFrench = dialogView.findViewById<RadioButton>(R.id.rbFrench)
        val rbEnglish = dialogView.findViewById<RadioButton>(R.id.rbEnglish)
        val rbSpanish = dialogView.findViewById<RadioButton>(R.id.rbSpanish)
        val rbItalian = dialogView.findViewById<RadioButton>(R.id.rbItalian)
        val rbGerman = dialogView.findViewById<RadioButton>(R.id.rbGerman)
        val rbPortuguese = dialogView.findViewById<RadioButton>(R.id.rbPortuguese)
        val rbPolish = dialogView.findViewById<RadioButton>(R.id.rbPolish)
        val rbTurkish = dialogView.findViewById<RadioButton>(R.id.rbTurkish)
        val rbDutch = dialogView.findViewById<RadioButton>(R.id.rbDutch)
        val rbArabic = dialogView.findViewById<RadioButton>(R.id.rbArabic)
        val rbCroatian = dialogView.findViewById<RadioButton>(R.id.rbCroatian)

        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnConfirm = dialogView.findViewById<Button>(R.id.btnConfirm)

        // Map language radio buttons to their language codes and names
        val radioButtons = arrayOf(
            rbFrench,
            rbEnglish,
            rbSpanish,
            rbItalian,
            rbGerman,
            rbPortuguese,
            rbPolish,
            rbTurkish,
            rbDutch,
            rbArabic,
            rbCroatian
        )
        // The order must match radioButtons and languageNames exactly; index 9, for example, pairs
        // rbArabic with "ar" and the Arabic name, so reordering one array without the others
        // mislabels choices.
        val languageCodes = arrayOf("fr", "en", "es", "it", "de", "pt", "pl", "tr", "nl", "ar", "hr")
        val languageNames = arrayOf(
            getString(R.string.ui_francais), 
            getString(R.string.ui_anglais),
            getString(R.string.ui_espagnol),
            getString(R.string.ui_italien),
            getString(R.string.ui_allemand),
            getString(R.string.ui_portugais),
            getString(R.string.ui_polonais),
            getString(R.string.ui_turc),
            getString(R.string.ui_neerlandais),
            getString(R.string.ui_arabe),
            getString(R.string.ui_croate))

        // Load current language
        val currentLang = this.currentLanguage

        // Check the current language
        for (i in languageCodes.indices) {
            // Only the first matching code is checked, and the loop stops there; if currentLang is
            // none of the eleven codes, no button starts checked.
            if (languageCodes[i] == currentLang) {
                radioButtons[i]!!.isChecked = true
                break
            }
        }


        // Set up button click listeners
        btnCancel.setOnClickListener(DialogDismissListener(dialog, 5))

        // currentLang is captured when the dialog opens and passed as a value, so the listener
        // receives the language in effect at that moment.
        btnConfirm.setOnClickListener(
            LanguageChooseListener(
                this,
                radioGroup,
                radioButtons,
                languageCodes,
                languageNames,
                currentLang,
                dialog
            )
        )
        // Initial focus always goes to the French button, whichever button is checked.
        rbFrench.requestFocus()
        dialog.show()
    }

    /**
     * Wires every settings row in one pass: each block finds its views, shows the stored value and
     * attaches a listener. Blocks wrapped in null checks tolerate layouts without those rows,
     * while the unguarded ones assume the views exist and would throw if they were missing.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View =
            inflater.inflate(R.layout.fragment_preferences, container, false)
        try {
            // Observing with the view lifecycle owner ties the observer to this view instance, so
            // it stops when the view is destroyed and a recreated view registers its own.
            dataManager = SubscriptionManager.getInstance(requireContext())
            dataManager?.premiumStateView?.observe(
                getViewLifecycleOwner(),
                FragmentObserver(
                    this,
                    4
                )
            )
        } catch (_: Exception) {
            // Any failure while getting or observing the manager leaves premium access off instead
            // of aborting view creation.
            premiumAccessible = false
        }

        // Custom UserAgent section
        val tvCurrentUserAgent = view.findViewById<TextView>(R.id.tvCurrentUserAgent)
        val etCustomUserAgent = view.findViewById<EditText>(R.id.etCustomUserAgent)
        // Save and reset both use UserAgentClickListener, and the two calls select different
        // constructors by argument order. Save passes the edit text before the manager. Reset
        // passes it after the label.
        val btnSaveUserAgent = view.findViewById<Button>(R.id.btnSaveUserAgent)
        val btnResetUserAgent = view.findViewById<Button>(R.id.btnResetUserAgent)
        val btnShowPresets = view.findViewById<Button>(R.id.btnShowPresets)
        // The presets button, save, reset and the current-value label all work on this one
        // TaggedHolder instance.
        val userAgentManager = TaggedHolder.getInstance(requireContext())

        // Load current UserAgent
        tvCurrentUserAgent.setText(userAgentManager.getUserAgent())

        // Show presets button
        btnShowPresets.setOnClickListener(
            ClickHandler2(
                this,
                userAgentManager,
                etCustomUserAgent
            )
        )

        // Save button
        btnSaveUserAgent.setOnClickListener(
            UserAgentClickListener(
                this,
                etCustomUserAgent,
                userAgentManager,
                tvCurrentUserAgent
            )
        )

        // Reset button
        btnResetUserAgent.setOnClickListener(
            UserAgentClickListener(
                this,
                userAgentManager,
                tvCurrentUserAgent,
                etCustomUserAgent
            )
        )

        // Each header toggles its own content and arrow through ToggleClickListener, and the four
        // headers are told apart by selectors 0 to 3.
        playerHeader = view.findViewById<LinearLayout>(R.id.headerPlayer)
        val playerContent = view.findViewById<LinearLayout>(R.id.contentPlayer)
        val playerArrow = view.findViewById<View>(R.id.arrowPlayer)

        playerHeader!!.setOnClickListener(ToggleClickListener(playerContent, playerArrow, 0))


        historyFavHeader = view.findViewById<LinearLayout>(R.id.headerHistoryFav)
        val historyContent = view.findViewById<LinearLayout>(R.id.contentHistoryFav)
        val historyArrow = view.findViewById<View>(R.id.arrowHistoryFav)

        historyFavHeader!!.setOnClickListener(ToggleClickListener(historyContent, historyArrow, 1))


        interfaceHeader = view.findViewById<LinearLayout>(R.id.headerInterface)
        val interfaceContent = view.findViewById<LinearLayout>(R.id.contentInterface)
        val interfaceArrow = view.findViewById<View>(R.id.arrowInterface)

        interfaceHeader!!.setOnClickListener(ToggleClickListener(interfaceContent, interfaceArrow, 2))


        searchHeader = view.findViewById<LinearLayout>(R.id.headerSearch)
        val searchContent = view.findViewById<LinearLayout>(R.id.contentSearch)
        val searchArrow = view.findViewById<View>(R.id.arrowSearch)

        searchHeader!!.setOnClickListener(ToggleClickListener(searchContent, searchArrow, 3))


        // Initial state: only the interface section is open, its arrow turned 180 degrees; the
        // other three are hidden with arrows at 0.
        interfaceContent!!.setVisibility(View.VISIBLE)
        interfaceArrow!!.setRotation(180f)
        historyContent!!.setVisibility(View.GONE)
        historyArrow!!.setRotation(0f)
        searchContent!!.setVisibility(View.GONE)
        searchArrow!!.setRotation(0f)
        playerContent!!.setVisibility(View.GONE)
        playerArrow!!.setRotation(0f)


        // History/Favorites preferences
        val layoutMaxFavorites =
            view.findViewById<View>(R.id.layoutMaxFavorites)
        val tvMaxFavoritesValue =
            view.findViewById<TextView>(R.id.tvMaxFavoritesValue)
        val layoutHistoryThreshold =
            view.findViewById<View>(R.id.layoutHistoryThreshold)
        val tvHistoryThresholdValue =
            view.findViewById<TextView>(R.id.tvHistoryThresholdValue)
        val layoutMaxHistory =
            view.findViewById<View>(R.id.layoutMaxHistory)
        val tvMaxHistoryValue =
            view.findViewById<TextView>(R.id.tvMaxHistoryValue)
        val layoutWatchedBadge =
            view.findViewById<View>(R.id.layoutWatchedBadge)
        val ivWatchedBadgeEnabled =
            view.findViewById<ImageView>(R.id.ivWatchedBadge)
        val layoutWatchedThreshold =
            view.findViewById<View>(R.id.layoutWatchedThreshold)
        val tvWatchedThresholdValue =
            view.findViewById<TextView>(R.id.tvWatchedThresholdValue)


        // Most rows below read this "IPTVPrefs" file through this instance and receive it in their
        // listeners.
        val prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

        val layoutStreamFormat =
            view.findViewById<View>(R.id.layoutStreamFormat)
        val tvStreamFormatValue =
            view.findViewById<TextView>(R.id.tvStreamFormatValue)
        // Optional row: skipped entirely when the layout lacks either view.
        if (layoutStreamFormat != null && tvStreamFormatValue != null) {
            // Any stored value other than "hls", compared ignoring case, shows the TS label; this
            // includes the "ts" default. "HLS" or "hls" shows the HLS label.
            val storedFormat = prefs!!.getString("stream_delivery_format", "ts")
            if ("hls".equals(storedFormat, ignoreCase = true)) {
                tvStreamFormatValue!!.setText(getString(R.string.prefs_stream_format_hls_label))
            } else {
                tvStreamFormatValue!!.setText(getString(R.string.prefs_stream_format_ts_label))
            }
            // PreferenceClickListener2 serves five rows. The last argument selects the row: 0
            // here, then 1 to 4 for buffer, favorites count, history count and history threshold.
            layoutStreamFormat!!.setOnClickListener(
                PreferenceClickListener2(
                    this,
                    prefs,
                    tvStreamFormatValue,
                    0
                )
            )
        }

        val layoutBufferSettings =
            view.findViewById<View>(R.id.layoutBufferSettings)
        val tvBufferSettingsValue =
            view.findViewById<TextView>(R.id.tvBufferSettingsValue)
        if (layoutBufferSettings != null && tvBufferSettingsValue != null) {
            // A missing key defaults to "auto", which setBufferPresetLabel shows as the auto
            // label.
            setBufferPresetLabel(tvBufferSettingsValue, prefs!!.getString("buffer_preset", "auto"))
            layoutBufferSettings!!.setOnClickListener(
                PreferenceClickListener2(
                    this,
                    prefs,
                    tvBufferSettingsValue,
                    1
                )
            )
        }

        // Subtitles default toggle
        val layoutSubtitlesEnabled =
            view.findViewById<View>(R.id.layoutSubtitlesEnabled)
        val ivSubtitlesEnabled =
            view.findViewById<ImageView>(R.id.ivSubtitlesEnabled)
        if (layoutSubtitlesEnabled != null && ivSubtitlesEnabled != null) {
            // The check icon mirrors the boolean, VISIBLE when true and GONE when false,
            // defaulting to off; PreferenceToggleListener selector 1 handles clicks.
            val subsEnabled = prefs!!.getBoolean("subtitles_enabled_default", false)
            ivSubtitlesEnabled!!.setVisibility(if (subsEnabled) View.VISIBLE else View.GONE)
            layoutSubtitlesEnabled!!.setOnClickListener(
                PreferenceToggleListener(
                    this,
                    prefs,
                    ivSubtitlesEnabled,
                    1
                )
            )
        }

        // Load current values
        val maxFavorites = prefs!!.getInt("favorites_max_count", 50)
        // Defaults when a key is absent: 50 favorites, 10 history entries, a 60000 ms threshold,
        // history enabled, startup "last" and search filter "all".
        val maxHistory = prefs.getInt("history_max_count", 10)
        val thresholdMs = prefs.getLong("history_watch_threshold_ms", 60000L)
        val historyDisabled = prefs.getBoolean("history_disabled", false)
        val startupScreen = prefs.getString("startup_screen", "last")
        val defaultSearchFilter = prefs.getString("default_search_filter", "all")

        tvMaxFavoritesValue!!.setText(maxFavorites.toString())
        tvMaxHistoryValue!!.setText(maxHistory.toString())
        // This label depends on both values. With history enabled, 60000 ms reads "1m", but a
        // disabled history shows the disable text whatever the threshold.
        tvHistoryThresholdValue!!.setText(formatWatchThreshold(thresholdMs, historyDisabled))

        if (ivWatchedBadgeEnabled != null) {
            // Reads the same "IPTVPrefs" file through the application context; the badge defaults
            // to off when the key is absent.
            val enabled = requireContext().applicationContext.getSharedPreferences(
                "IPTVPrefs",
                Context.MODE_PRIVATE
            ).getBoolean("watched_movies_badge_enabled", false)
            ivWatchedBadgeEnabled!!.setVisibility(if (enabled) View.VISIBLE else View.GONE)
        }

        if (tvWatchedThresholdValue != null) {
            // Shown as a whole percent, so 85 becomes "85%"; the doubled % in the pattern prints a
            // literal percent sign.
            val threshold = IptvUtils.watchedThresholdPercent(requireContext())
            tvWatchedThresholdValue!!.setText(
                java.lang.String.format(
                    Locale.getDefault(),
                    "%d%%",
                    threshold
                )
            )
        }

        val tvStartupScreenValue =
            view.findViewById<TextView>(R.id.tvStartupScreenValue)
        // A missing or unrecognised startup value shows the films label, because
        // getStartupScreenLabel falls back to it.
        tvStartupScreenValue!!.setText(getStartupScreenLabel(startupScreen))

        val tvDefaultSearchFilterValue =
            view.findViewById<TextView>(R.id.tvDefaultSearchFilterValue)
        tvDefaultSearchFilterValue!!.setText(getSearchFilterLabel(defaultSearchFilter))


        // Set up click listeners

        layoutMaxFavorites.setOnClickListener(
            PreferenceClickListener2(
                this,
                prefs,
                tvMaxFavoritesValue,
                2
            )
        )

        layoutMaxHistory.setOnClickListener(
            PreferenceClickListener2(
                this,
                prefs,
                tvMaxHistoryValue,
                3
            )
        )

        // Both watched rows are handled by ClickHandler2 with selectors 25 and 26, and each is
        // wired only when its layout and value view exist.
        if (layoutWatchedBadge != null && ivWatchedBadgeEnabled != null) {
            layoutWatchedBadge!!.setOnClickListener(
                ClickHandler2(
                    this,
                    ivWatchedBadgeEnabled,
                    25
                )
            )
        }

        if (layoutWatchedThreshold != null && tvWatchedThresholdValue != null) {
            layoutWatchedThreshold!!.setOnClickListener(
                ClickHandler2(
                    this,
                    tvWatchedThresholdValue,
                    26
                )
            )
        }

        // Clicks go to PreferenceClickListener2 with selector 4, and the listener gets the same
        // label view that formatWatchThreshold filled above.
        layoutHistoryThreshold.setOnClickListener(
            PreferenceClickListener2(
                this,
                prefs,
                tvHistoryThresholdValue,
                4
            )
        )


        // PreferenceClickListener3 receives the startup value read at view creation ("last" by
        // default), together with the label to update.
        view.findViewById<View>(R.id.layoutStartupScreen).setOnClickListener(
            PreferenceClickListener3(
                this,
                startupScreen,
                prefs,
                tvStartupScreenValue,
                0
            )
        )

        // Time format preference
        val layoutTimeFormat = view.findViewById<View>(R.id.layoutTimeFormat)
        val tvTimeFormatValue = view.findViewById<TextView>(R.id.tvTimeFormatValue)
        if (layoutTimeFormat != null && tvTimeFormatValue != null) {
            // The stored choice, "system" if absent, goes to the listener, while the shown label
            // comes from IptvUtils.formatTimeLabel instead of this string.
            val currentFormat = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("time_format_preference", "system")
            tvTimeFormatValue!!.text = IptvUtils.formatTimeLabel(requireContext())
            layoutTimeFormat!!.setOnClickListener(PreferenceClickListener3(this, prefs!!, tvTimeFormatValue!!, currentFormat))
        }

        view.findViewById<View>(R.id.layoutDefaultSearchFilter)
            .setOnClickListener(
                PreferenceClickListener3(
                    this,
                    defaultSearchFilter,
                    prefs,
                    tvDefaultSearchFilterValue,
                    2
                )
            )

        // Language selector
        languageSelectorLayout = view.findViewById(R.id.layoutLanguageSelector)
        // Both the row and the label are clickable and go to the same listener class, with
        // selectors 0 and 1.
        currentLanguageView = view.findViewById(R.id.tvCurrentLanguage)
        languageSelectorLayout?.setOnClickListener(PreferenceClickListener(this, 0))
        currentLanguageView?.setOnClickListener(PreferenceClickListener(this, 1))

        // Load current language display
        if (currentLanguageView != null) {
            val currentLang = currentLanguage
            // The French name is the starting label, so a saved code outside the eleven handled
            // below keeps showing it.
            var displayName = getString(R.string.ui_francais)

            when (currentLang) {
                "fr" -> displayName = getString(R.string.ui_francais)
                "en" -> displayName = getString(R.string.ui_anglais)
                "es" -> displayName = getString(R.string.ui_espagnol)
                "it" -> displayName = getString(R.string.ui_italien)
                "de" -> displayName = getString(R.string.ui_allemand)
                "pt" -> displayName = getString(R.string.ui_portugais)
                "pl" -> displayName = getString(R.string.ui_polonais)
                "tr" -> displayName = getString(R.string.ui_turc)
                "nl" -> displayName = getString(R.string.ui_neerlandais)
                "ar" -> displayName = getString(R.string.ui_arabe)
                "hr" -> displayName = getString(R.string.ui_croate)
            }

            currentLanguageView!!.setText(displayName)
        }

        // Timezone selector
        val layoutTimezoneSelector = view.findViewById<View>(R.id.layoutTimezoneSelector)
        currentTimezoneView = view.findViewById(R.id.tvCurrentTimezone)
        layoutTimezoneSelector?.setOnClickListener(PreferenceClickListener(this, 2))
        // Fills the label immediately; updateTimezoneText does nothing if the view was not found.
        updateTimezoneText()

        // Catch-up offset preference
        val layoutCatchupOffset = view.findViewById<View>(R.id.layoutCatchupOffset)
        currentCatchupOffsetView = view.findViewById(R.id.tvCurrentCatchupOffset)
        layoutCatchupOffset?.setOnClickListener(PreferenceClickListener(this, 3))
        // Fills the label immediately; like the timezone label, it is skipped when the view is
        // missing.
        updateCatchupOffsetText()

        // VOD show all group toggle
        val layoutVodGroupAll = view.findViewById<View>(R.id.layoutVodGroupAll)
        val ivVodGroupAllEnabled = view.findViewById<ImageView>(R.id.ivVodGroupAllEnabled)
        if (layoutVodGroupAll != null && ivVodGroupAllEnabled != null) {
            // Defaults to off; clicks go to PreferenceToggleListener with selector 0.
            val enabled = prefs!!.getBoolean("vod_all_group_enabled", false)
            ivVodGroupAllEnabled!!.setVisibility(if (enabled) View.VISIBLE else View.GONE)
            layoutVodGroupAll!!.setOnClickListener(
                PreferenceToggleListener(
                    this,
                    prefs,
                    ivVodGroupAllEnabled,
                    0
                )
            )
        }

        // EPG favorites menu toggle
        val layoutEpgFavoritesMenu = view.findViewById<View>(R.id.layoutEpgFavoritesMenu)
        val ivEpgFavoritesMenuEnabled = view.findViewById<ImageView>(R.id.ivEpgFavoritesMenuEnabled)
        if (layoutEpgFavoritesMenu != null && ivEpgFavoritesMenuEnabled != null) {
            // Unlike the other toggles this one defaults to true, so the icon shows when the key
            // has never been written.
            val enabled = prefs!!.getBoolean("epg_favorites_menu_enabled", true)
            ivEpgFavoritesMenuEnabled!!.setVisibility(if (enabled) View.VISIBLE else View.GONE)
            layoutEpgFavoritesMenu!!.setOnClickListener(
                ClickHandler2(
                    this,
                    prefs,
                    ivEpgFavoritesMenuEnabled
                )
            )
        }

        return view
    }

    // Format milliseconds to readable string
    fun formatWatchThreshold(thresholdMs: Long, historyDisabled: Boolean): String {
        // A disabled history takes priority over any threshold, and zero or negative values mean
        // no delay.
        if (historyDisabled) return getString(R.string.prefs_disable_history)
        if (thresholdMs <= 0) return getString(R.string.prefs_no_delay)

        val seconds = thresholdMs / 1000
        // Integer division truncates. 45000 ms gives "45s", and 90000 ms is 90 s, which becomes
        // "1m". A positive value under 1000 ms, such as 500, gives "0s".
        if (seconds < 60) {
            return "${seconds}s"
        } else {
            val minutes = seconds / 60
            return "${minutes}m"
        }
    }


    // Get search filter label for display
    fun getSearchFilterLabel(filter: String?): String {
        // Matching ignores case, so "Movies" and "MOVIES" both give the movies label; null or any
        // other value falls through to the all label.
        if ("movies".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_movies)
        } else if ("series".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_series)
        } else if ("channels".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_channels)
        } else if ("programs".equals(filter, ignoreCase = true)) {
            return getString(R.string.pref_search_filter_programs)
        }
        return getString(R.string.pref_search_filter_all)
    }

    fun getStartupScreenLabel(startupScreen: String?): String {
        // Case-insensitive like getSearchFilterLabel; null or any unmatched value shows the films
        // label.
        if ("last".equals(startupScreen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_last)
        } else if ("epg".equals(startupScreen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_epg)
        } else if ("series".equals(startupScreen, ignoreCase = true)) {
            return getString(R.string.prefs_startup_screen_series)
        }
        return getString(R.string.prefs_startup_screen_films) // Films by default
    }

    override fun onStart() {
        super.onStart()
        // The isAdded check keeps requireContext from throwing if the fragment is not attached
        // when started.
        if (isAdded) {
            EpgTimezone.addListener(
                requireContext(),
                settingsListener
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes from the listeners collection directly, using the same settingsListener instance
        // added in onStart.
        EpgTimezone.listeners.remove(settingsListener)
    }

    // Get current language code from SharedPreferences
    val currentLanguage: String?
        get() {
            // Language is kept in "wave_iptv_prefs", separate from the "IPTVPrefs" file the other
            // rows use.
            val prefs =
                requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE)
            val saved = prefs!!.getString("selected_language", "")
            // An empty stored value counts as no choice, like a missing key, and falls through to
            // the device locale.
            if (!saved!!.isEmpty()) {
                return saved
            }

            // Default to system language if not explicitly selected by the user.
            val deviceLanguage = Locale.getDefault().language
            // The device language is used only when it is one of the eleven supported codes; for
            // example "ja" falls through to "en".
            when (deviceLanguage) {
                "fr" -> return "fr"
                "en" -> return "en"
                "es" -> return "es"
                "it" -> return "it"
                "de" -> return "de"
                "pt" -> return "pt"
                "pl" -> return "pl"
                "tr" -> return "tr"
                "nl" -> return "nl"
                "ar" -> return "ar"
                "hr" -> return "hr"
            }

            // Fallback: English
            return "en"
        }

    fun updateTimezoneText() {
        // Does nothing before the view exists or once the fragment is detached, so callers need
        // not check state first.
        if (currentTimezoneView != null && isAdded) {
            val ctx: Context = requireContext()
            // The return value is unused; the call is made before followSystem and offsetMinutes
            // are read.
            EpgTimezone.getPrefs(ctx)

            val label: String?
            if (EpgTimezone.followSystem) {
                val systemOffset = EpgTimezone.getSystemOffsetMinutes()
                label = ctx.getString(
                    R.string.prefs_timezone_system_default_label,
                    EpgTimezone.formatUtcLabel(systemOffset, ctx)
                )
            } else {
                label = EpgTimezone.formatUtcLabel(EpgTimezone.offsetMinutes, ctx)
            }
            currentTimezoneView!!.setText(label)
        }
    }

    fun updateCatchupOffsetText() {
        if (currentCatchupOffsetView != null && isAdded) {
            val ctx = requireContext()
            // The label always shows the effective offset, and it is wrapped in the follow-EPG
            // template when isFollowEpgTimezone is true.
            val offsetMinutes = IptvUtils.effectiveOffsetMinutes(ctx)
            var label = EpgTimezone.formatUtcLabel(offsetMinutes, ctx)
            if (IptvUtils.isFollowEpgTimezone(ctx)) {
                label = ctx.getString(R.string.prefs_catchup_offset_follow_epg, label)
            }
            currentCatchupOffsetView!!.setText(label)
        }
    }

    /**
     * Sets the width to 85% of the screen width and lets the height wrap its content; a 1080 px
     * wide screen gives 918 px. Returns without change when there is no window or activity.
     */
    fun resizeDialogToScreen(dialog: AlertDialog) {
        val window = dialog.getWindow()
        val activity: Activity? = getActivity()
        if (window == null || activity == null) {
            return
        }
        val metrics = DisplayMetrics()
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics)
        val targetWidth = (metrics.widthPixels * 0.85f).toInt()
        window.setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    fun showTimezoneSelector(currentValue: String?) {
        // requireActivity throws when detached, so the method returns early instead.
        if (!isAdded) {
            return
        }
        // The callback is built with this fragment and selector 13 and handed to the dialog with
        // the current value.
        IptvUtils.showPremiumDialog(
            requireActivity(),
            currentValue,
            FragmentCallback(this, 13)
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and is skipped when dataManager stayed null.
        dataManager?.applyLifetimePremium()
    }

    fun refreshPremiumBadges() {
        // The header fields are set only in onCreateView; any header still null is skipped inside
        // addPremiumBadge, and any exception is swallowed.
        if (!isAdded) {
            return
        }
        try {
            // Each title is replaced by the given resource text, not by the header's current text.
            addPremiumBadge(playerHeader, R.string.prefs_section_player)
            addPremiumBadge(historyFavHeader, R.string.prefs_history_favorites)
            addPremiumBadge(interfaceHeader, R.string.prefs_interface)
            addPremiumBadge(searchHeader, R.string.pref_search_default_filter)
        } catch (_: Exception) {
        }
    }

    fun addPremiumBadge(header: LinearLayout?, titleRes: Int) {
        if (header == null) {
            return
        }

        try {
            // Decorate the first TextView child of the header
            for (i in 0..<header.getChildCount()) {
                val child = header.getChildAt(i)
                if (child is TextView) {
                    val tvSectionTitle = child
                    val badgeText = getString(titleRes)
                    val premiumIcon = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_premium
                    )

                    if (premiumIcon != null) {
                        // mutate gives this drawable its own state, so setBounds and setAlpha here
                        // do not change other uses of the same resource.
                        val iconWrapped = premiumIcon.mutate()!!

                        val density = resources.displayMetrics.density
                        // Converts 18 dp to pixels and rounds; at density 2.75 that is 49.5, which
                        // rounds to 50.
                        val iconSize = Math.round(density * 18f)
                        iconWrapped.setBounds(0, 0, iconSize, iconSize)
                        iconWrapped.setAlpha(255)

                        // Rebuilt from the resource text on every call, so repeated refreshes
                        // replace the title and never stack icons.
                        val span = SpannableStringBuilder(badgeText)
                        span.append(' ')
                        val start = span.length
                        // U+FFFC is a one-character placeholder that the ImageSpan draws over;
                        // start to span.length covers exactly that character, and
                        // EXCLUSIVE_EXCLUSIVE keeps later text outside the span.
                        span.append('\uFFFC')
                        span.setSpan(
                            ImageSpan(iconWrapped, ImageSpan.ALIGN_BOTTOM),
                            start,
                            span.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tvSectionTitle.text = span
                    } else {
                        // Without the drawable, an asterisk marks the title instead of the icon.
                        tvSectionTitle.text = "$badgeText *"
                    }

                    // The same title is dimmed to 0.7 alpha when premium is not accessible.
                    tvSectionTitle.alpha = if (premiumAccessible) 1f else 0.7f
                    break
                }
            }
        } catch (_: Exception) {
        }
    }

    fun applyLanguage(languageCode: String, languageName: String?) {
        // Two separate edits of "wave_iptv_prefs" store the code and then drop its postponed key,
        // such as "postponed_language_de" for German. After the toast,
        // DelayedRestartRunnable(this, 1) is posted to the main looper with a 500 ms delay.
        try {
            // Save the new language
            requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("selected_language", languageCode)
                .apply()

            // Remove any previous postponement for this language since user just selected it
            requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE)
                .edit()
                .remove("postponed_language_$languageCode")
                .apply()

            // Update UI
            currentLanguageView?.setText(languageName)

            // Show success message
            Toast.makeText(
                requireContext(),
                this.getString(R.string.ui_langue_changée),
                Toast.LENGTH_SHORT
            ).show()

            // Run the follow-up task after a short delay
            Handler(Looper.getMainLooper()).postDelayed(DelayedRestartRunnable(this, 1), 500)
        } catch (e: Exception) {
            // Handle error with a message
            if (isAdded) {
                // Checked with isAdded because requireContext would throw again if the failure
                // came from the fragment being detached.
                Toast.makeText(
                    requireContext(),
                    this.getString(R.string.text_erreur),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    companion object {
        /** The four player buffer values of a preset, in ms (see saveBufferPreset). */
        data class BufferTimings(val playbackMs: Int, val minBufferMs: Int, val maxBufferMs: Int, val rebufferMs: Int)

        /**
         * Stores the normalized name and its four timings in one edit, so the five keys are
         * written together. For example, "custom" is saved as custom_2 with 320, 17000, 30000 and
         * 850 ms, and null or unknown presets save "auto" with 280, 14000, 26000 and 600.
         */
        @JvmStatic
        fun saveBufferPreset(prefs: SharedPreferences?, preset: String?) {
            val normalizedPreset = normalizeBufferPreset(preset)
            /**
             * Every row keeps playback < rebuffer < min < max; fast, for example, is 180 < 350 <
             * 9000 < 17000.
             */
            val timings = when (normalizedPreset) {
                "fast" -> BufferTimings(180, 9000, 17000, 350)
                "balanced" -> BufferTimings(320, 15000, 26000, 650)
                "conservative" -> BufferTimings(480, 23000, 38000, 1100)
                "custom_0" -> BufferTimings(150, 8000, 16000, 350)
                "custom_1" -> BufferTimings(230, 12000, 21000, 550)
                "custom_2" -> BufferTimings(320, 17000, 30000, 850)
                "custom_3" -> BufferTimings(450, 24000, 42000, 1200)
                "custom_4" -> BufferTimings(600, 34000, 60000, 1800)
                else -> BufferTimings(280, 14000, 26000, 600)
            }
            /**
             * prefs must not be null; the non-null assertion throws otherwise.
             */
            prefs!!.edit()
                .putString("buffer_preset", normalizedPreset)
                .putInt("buffer_playback_ms", timings.playbackMs)
                .putInt("buffer_min_ms", timings.minBufferMs)
                .putInt("buffer_max_ms", timings.maxBufferMs)
                .putInt("buffer_rebuffer_ms", timings.rebufferMs)
                .apply()
        }

        /**
         * Known names, "auto" included, pass through unchanged, and the bare "custom" maps to
         * custom_2. Null, empty and any other value become "auto". Matching is case-sensitive, so
         * "Fast" also becomes "auto".
         */
        @JvmStatic
        fun normalizeBufferPreset(preset: String?): String {
            if (preset == null || preset.isEmpty()) {
                return "auto"
            }

            return when (preset) {
                "fast", "balanced", "conservative",
                "custom_0", "custom_1", "custom_2", "custom_3", "custom_4",
                "auto" -> preset

                "custom" -> "custom_2"
                else -> "auto"
            }
        }

        /**
         * Negative positions are clamped to 0. The work is posted to the RecyclerView's message
         * queue with ScrollFocusTask selector 4 rather than run inline.
         */
        @JvmStatic
        fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
            val targetPosition = if (position >= 0) position else 0
            recyclerView.post(ScrollFocusTask(recyclerView, targetPosition, 4))
        }
    }
}
