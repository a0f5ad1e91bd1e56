/*
 * One class plays several unrelated callback roles, and which one applies depends on what `target`
 * holds. It can act as a Firebase value listener for a QR connection fragment, a premium
 * confirmation that opens group management from the films screen, a text listener for global
 * search, or a user-agent reader over shared preferences. Every method except onClose casts
 * `target` to the type its role needs, so a call on an instance holding another type throws
 * ClassCastException. The search methods coordinate through the activity's `mainHandler` and
 * `pendingRunnable`: typing schedules a delayed search, while submitting cancels it and searches
 * at once.
 */
package app.util

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.viewpager2.widget.ViewPager2
import app.epg.QrLoadRunnable
import app.epg.SearchResultAction
import app.epg.TaskRunnable
import app.widget.QueryTextListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Each callback casts `target` to the one type its role expects, so one instance is only usable
 * for the role matching what it was built with.
 */
class TaggedHolder(
    @JvmField var target: Any?,
    @JvmField val kind: Int,
    ) :
    PremiumCallback, QueryTextListener, ValueEventListener {

    /**
     * Wraps the private "user_agent_config" preferences with kind 0; this is the only form on
     * which getUserAgent works.
     */
    constructor(context: Context) : this(
        context.getSharedPreferences("user_agent_config", Context.MODE_PRIVATE), 0
    )

    /**
     * When Firebase cancels the listener, the fragment shows the error status and, if a listener
     * is set, it is treated as M3ULoadingActivity and told the connection failed.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("QRConnectionFragment", "Firebase listener cancelled", error.toException())
        val connectionFragment = target as QRConnectionFragment
        connectionFragment.statusText?.setText(R.string.qr_status_error)
        connectionFragment.qrListener?.let {
            (it as M3ULoadingActivity).onQrError("Firebase connection failed")
        }
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            var url: String? = null

            // Attempt 1: Get as String directly
            try {
                // getValue(String) throws when the node holds a non-string such as a map; the
                // catch lets the second attempt run.
                url = snapshot.getValue(String::class.java)
            } catch (e: Exception) {
                Log.w("QRConnectionFragment", "Failed to get as String, trying as Object", e)
            }

            // Attempt 2: Get as Object and parse if needed
            if (url == null) {
                try {
                    val value = snapshot.value
                    when (value) {
                        is String -> url = value
                        is Map<*, *> -> {
                            for (item in value.values) {
                                if (item is String && item.startsWith("http")) {
                                    url = item
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("QRConnectionFragment", "Failed to parse Firebase data", e)
                }
            }

            val qrFragment = target as QRConnectionFragment

            // An empty string counts as missing, so only a non-empty URL triggers analytics,
            // loading, the logo flip and entry deletion.
            if (url != null && url.isNotEmpty()) {
                Log.d("QRConnectionFragment", "QR Code data received: $url")

                // Notify analytics
                qrFragment.sessionHelper?.let { helper ->
                    val params = Bundle().apply {
                        putLong("qr_scanned_timestamp", System.currentTimeMillis())
                    }
                    (helper.map as FirebaseAnalytics).logEvent("qr_code_scanned", params)
                    Log.d("OnboardingAnalytics", "QR Code scanned successfully")
                    qrFragment.sessionHelper?.logConnectionAttempt("qr")
                }

                // Notify listener
                val listener = qrFragment.qrListener
                if (listener != null) {
                    val loadingActivity = listener as M3ULoadingActivity
                    Log.d("FadeMove", "QR Code data received: $url")
                    loadingActivity.eventLogger.logConnectionSuccess(System.currentTimeMillis(), "qr")
                    // runOnUiThread runs the load on the main thread, immediately if the caller is
                    // already there, otherwise by posting it.
                    loadingActivity.runOnUiThread(QrLoadRunnable(loadingActivity, url, 1))
                }

                // Update status
                qrFragment.statusText?.setText(R.string.qr_status_received)

                // Animate logo
                val activity = qrFragment.activity
                if (activity != null) {
                    val logoIcon = activity.findViewById<ImageView>(R.id.ivAppLogo)
                    val qrCodeOverlay = activity.findViewById<ImageView>(R.id.ivQRCodeOverlay)
                    // The flip only happens when both views exist in the current activity layout,
                    // so other layouts skip the animation.
                    if (logoIcon != null && qrCodeOverlay != null) {
                        QRConnectionFragment.flipViews(qrCodeOverlay, logoIcon)
                    }
                }

                // Delete remote entry
                qrFragment.deleteQrEntry()
            } else {
                Log.w("QRConnectionFragment", "QR Code data received but URL is null or empty")
                qrFragment.statusText?.setText(R.string.qr_status_error)
            }
        } else {
            // A missing node is only logged and the status text stays as it was.
            Log.d("QRConnectionFragment", "QR Code data snapshot does not exist")
        }
    }

    /**
     * Sets the films activity's filter, scroll-target and favorites flags before it starts group
     * management for VOD groups entered from the films screen.
     */
    override fun onConfirm() {
        val activity = this.target as FilmsActivity
        activity.isFilterActive = true
        activity.pendingScrollView = activity.filmsMenuView
        activity.isFavoritesShown = true
        val intent = Intent(activity, CustomGroupManagementActivity::class.java).apply {
            putExtra("extra_group_type", "VOD")
            putExtra("extra_entrypoint", "entry_films")
        }
        activity.startActivity(intent)
    }

    override fun onClose() { // empty block intentional
    }

    /**
     * Only trimmed-free input of three or more characters passes; "ab" returns without hiding the
     * keyboard or saving a recent query.
     */
    override fun onSearchSubmit(s: String) {
        // Skip empty queries, trigger immediate search for 3+ chars
        if (s.isEmpty() || !(s.length >= 3)) return

        val activity: GlobalSearchActivity = target as GlobalSearchActivity
        activity.hideKeyboard()
        activity.searchView.clearFocus()
        GlobalSearchActivity.findEditText(activity.searchView)?.clearFocus()

        activity.repository.addRecentQuery(s)

        val isSameQueryAlreadySearched = s == activity.lastQuery
        val handler = activity.mainHandler

        // Search runs unless this exact query is already in progress; submitting "news" while
        // "news" is still searching does nothing new, but after it finishes it searches again. A
        // pending debounced search is cancelled first so it cannot run twice.
        if (!isSameQueryAlreadySearched || !activity.searchInProgress) {
            activity.pendingRunnable?.let {
                handler.removeCallbacks(it)
                activity.pendingRunnable = null
            }
            activity.performSearch(s)
        }
        // Posted 1000 ms later whether or not a new search started.
        handler.postDelayed(TaskRunnable(activity, activity.resultsRecyclerView, 25), 1000L)
    }

    /**
     * Returns the stored custom value when it is non-empty, at most 500 characters and free of CR
     * and LF; otherwise it removes the stored value and returns the default.
     */
    fun getUserAgent(): String {
        val sharedPreferences = target as SharedPreferences
        try {
            val storedCustomUserAgent = sharedPreferences.getString("custom_user_agent", null)

            if (!TextUtils.isEmpty(storedCustomUserAgent)) {
                var isValid = false
                if (!TextUtils.isEmpty(storedCustomUserAgent)) {
                    val userAgentLength = storedCustomUserAgent!!.length
                    // Exactly 500 characters is still accepted; a 600-character value is logged,
                    // removed and replaced by the default.
                    if (userAgentLength > 500) {
                        Log.w("UserAgentConfig", "User-Agent too long (>500 chars)")
                    } else if (storedCustomUserAgent.contains("\n") || storedCustomUserAgent.contains(
                            "\r"
                        )
                    ) {
                        Log.w(
                            "UserAgentConfig",
                            "User-Agent contains invalid characters (newlines)"
                        )
                    } else {
                        isValid = true
                    }
                }

                if (isValid) {
                    Log.d("UserAgentConfig", "Using custom User-Agent: $storedCustomUserAgent")
                    return storedCustomUserAgent!!
                } else {
                    Log.w("UserAgentConfig", "Custom User-Agent is invalid, falling back to default")
                    try {
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so a later call already sees the key gone.
                        sharedPreferences.edit().remove("custom_user_agent").apply()
                        Log.i("UserAgentConfig", "Invalid custom User-Agent cleared")
                    } catch (e: Exception) {
                        Log.e("UserAgentConfig", "Error clearing invalid User-Agent", e)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while reading also ends with the default string.
            Log.e("UserAgentConfig", "Error retrieving custom User-Agent, using default", e)
        }

        Log.d(
            "UserAgentConfig",
            "Using default User-Agent: Wave-IPTV/1.0 ExoPlayer/Media3"
        )
        return "Wave-IPTV/1.0 ExoPlayer/Media3"
    }

    /**
     * Debounces typing: every change cancels the pending search, and a trimmed query of three or
     * more characters schedules a new one 300 ms later, so only the last change within that window
     * searches. One or two characters just cancel, leaving the screen as it was.
     */
    override fun onSearchQueryChanged(s: String) {
        val trimmedQuery = s.trim()
        val activity = target as GlobalSearchActivity
        val pendingSearch = activity.pendingRunnable
        val handler = activity.mainHandler

        pendingSearch?.let {
            handler.removeCallbacks(it)
            activity.pendingRunnable = null
        }

        if (trimmedQuery.length >= 3) {
            // The runnable receives this holder rather than the activity.
            val searchRunnable = SearchResultAction(this, trimmedQuery, 27)
            activity.pendingRunnable = searchRunnable
            handler.postDelayed(searchRunnable, 300L)
        } else if (trimmedQuery.isEmpty()) {
            // Clearing the field resets the query state and shows the initial prompt in place of
            // results and loading.
            activity.pendingQuery = ""
            activity.lastQuery = ""
            activity.searchInProgress = false
            val initialMessage = activity.getString(R.string.ui_commencez_a_taper_pour_rechercher)
            activity.emptyStateContainer.visibility = View.VISIBLE
            activity.emptyMessageView.text = initialMessage
            activity.resultsRecyclerView.visibility = View.GONE
            activity.loadingContainer.visibility = View.GONE
            activity.resultsAdapter.resetForQuery("")
        }
    }

    companion object {

        @JvmField
        var sharedInstance: TaggedHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TaggedHolder {
            if (sharedInstance == null) {
                sharedInstance = TaggedHolder(context.applicationContext)
            }
            return sharedInstance!!
        }
    }
}

/**
 * The user-agent manager as ClickHandler2's preset-field constructor (kind 24) names it: the
 * preferences screen passes its TaggedHolder there; the constructor only uses it to pick the overload.
 */
typealias PresetsMarker = TaggedHolder
