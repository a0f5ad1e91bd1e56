/*
 * Serves as a two-argument callback whose behavior is picked by kind. Kind 0 applies the catch-up
 * timezone choice from a preferences screen, kind 1 applies the EPG timezone choice, and any other
 * kind runs a kotlinx SafeCollector context check as a fold step. For the first two kinds, p2 is
 * the follow-automatic switch and p1 the manual offset in minutes. The file-level suppression lets
 * the code reach kotlinx internals such as SafeCollector, ScopeCoroutine and parentHandle.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg

import android.content.Context
import android.widget.Toast
import app.util.DateUtils
import app.util.EpgTimezone
import app.util.IptvUtils
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.PreferencesFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

class PreferenceChangeHandler(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : Function2<Any?, Any?, Any> {

    override fun invoke(p1: Any?, p2: Any?): Any {
        when (kind) {
            0 -> {
                val target = this.target as PreferencesFragment
                val followEpg = p2 as Boolean

                // A detached fragment would throw on requireContext, so kind 0 stops first when
                // the fragment is not added.
                if (!target.isAdded) return Unit
                val currentFollow = IptvUtils.isCatchupFollowingEpg(target.requireContext())
                
                if (followEpg) {
                    if (!currentFollow) {
                        val context = target.requireContext()
                        val app = context.applicationContext
                        val prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        val followKey = "catchup_timezone_follow_epg"
                        // The stored default is true, so the key is written only when it was
                        // explicitly false.
                        if (!prefs.getBoolean(followKey, true)) {
                            prefs.edit().putBoolean(followKey, true).apply()
                        }
                        target.updateCatchupOffsetText()
                        Toast.makeText(
                            target.requireContext(),
                            target.getString(R.string.prefs_catchup_offset_updated),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    val currentOffset = IptvUtils.getCatchupOffsetMinutes(target.requireContext())
                    val targetOffset = p1 as Int
                    // A write happens when leaving follow mode or when changing the offset. The
                    // comparison uses the raw p1, before coercion.
                    if (currentFollow || currentOffset != targetOffset) {
                        val context = target.requireContext()
                        // The range -720 to 840 minutes spans UTC-12:00 to UTC+14:00; for example,
                        // 900 is stored as 840 and -800 as -720.
                        val coercedOffset = targetOffset.coerceIn(-720, 840)
                        val app = context.applicationContext
                        val prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        val followKey = "catchup_timezone_follow_epg"
                        val offsetKey = "catchup_timezone_manual_offset_minutes"
                        prefs.edit()
                            .putBoolean(followKey, false)
                            .putInt(offsetKey, coercedOffset)
                            .apply()
                        target.updateCatchupOffsetText()
                        Toast.makeText(
                            target.requireContext(),
                            target.getString(R.string.prefs_catchup_offset_updated),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return Unit
            }
            1 -> {
                val target = this.target as PreferencesFragment
                val followSystem = p2 as Boolean

                val context = target.requireContext()
                // The result is discarded; followSystem is read straight after this call.
                EpgTimezone.getPrefs(context)
                val currentlyFollow = EpgTimezone.followSystem
                val currentOffset = EpgTimezone.getCurrentOffset(target.requireContext())
                
                if (followSystem) {
                    // Returning early also skips the text refresh and the toast at the end.
                    if (currentlyFollow) return Unit
                    val ctx = target.requireContext()
                    val prefs = EpgTimezone.getPrefs(ctx)
                    if (!EpgTimezone.followSystem) {
                        EpgTimezone.followSystem = true
                        prefs.edit()
                            .putBoolean("epg_timezone_follow_system", true)
                            .remove("epg_timezone_id")
                            .apply()
                        // apply updates the in-memory prefs at once, so loadSettings sees the new
                        // values before DateUtils refreshes and listeners are notified last.
                        EpgTimezone.loadSettings(prefs)
                        DateUtils.refreshTimeZone()
                        EpgTimezone.notifyListeners()
                    }
                } else {
                    val offsetProvided = p1 as Int
                    // Nothing changes when already in manual mode with the same offset. This check
                    // also uses the uncoerced p1.
                    if (!currentlyFollow && offsetProvided == currentOffset) return Unit
                    val ctx = target.requireContext()
                    val prefs = EpgTimezone.getPrefs(ctx)
                    // Manual EPG offsets are limited to -720..720 minutes (±12 h), narrower than
                    // catch-up's upper bound; for example, 800 becomes 720.
                    val coercedOffset = offsetProvided.coerceIn(-720, 720)
                    if (EpgTimezone.followSystem || coercedOffset != EpgTimezone.offsetMinutes) {
                        EpgTimezone.offsetMinutes = coercedOffset
                        EpgTimezone.followSystem = false
                        prefs.edit()
                            .putInt("epg_timezone_offset_minutes", coercedOffset)
                            .putBoolean("epg_timezone_follow_system", false)
                            .remove("epg_timezone_id")
                            .apply()
                        EpgTimezone.loadSettings(prefs)
                        DateUtils.refreshTimeZone()
                        EpgTimezone.notifyListeners()
                    }
                }
                
                target.updateTimezoneText()
                // The timezone text is updated even when the fragment is detached; only the toast
                // is guarded by isAdded.
                if (target.isAdded) {
                    Toast.makeText(
                        target.requireContext(),
                        target.getString(R.string.prefs_timezone_updated),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return Unit
            }
            else -> {
                // Counts matching context elements and rejects emissions from a foreign coroutine
                val count = p1 as Int
                val target = this.target as SafeCollector<*>
                val element = p2 as CoroutineContext.Element
                val elementKey = element.key
                // current is the element stored under the same key in the collector's own context,
                // or null.
                val current = target.collectContext[elementKey]
                return if (elementKey === Job) {
                    val toIndex = current as Job?
                    var alreadyPresent: Job? = element as Job
                    // Walks up from the emitting Job through ScopeCoroutine parents until it
                    // reaches the collector's Job. The walk stops at the first non-scope Job or a
                    // null parent, and any mismatch then throws IllegalStateException from
                    // error().
                    while (alreadyPresent != null) {
                        if (alreadyPresent === toIndex) break
                        if (alreadyPresent !is ScopeCoroutine<*>) break
                        alreadyPresent = alreadyPresent.parentHandle?.parent
                    }
                    if (alreadyPresent !== toIndex) {
                        error("Flow invariant is violated:" + '\n' +
                                "\t\tEmission from another coroutine is detected." + '\n' +
                                "\t\tChild of $alreadyPresent, expected child of $toIndex." + '\n' +
                                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited." + '\n' +
                                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                    }
                    // A Job adds to the count only when the collector has one. With no collector
                    // Job, the emission passes only if the walk ended at null.
                    if (toIndex != null) count + 1 else count
                } else {
                    if (current === element) {
                        count + 1
                    } else {
                        // Int.MIN_VALUE flags a differing element. Later +1 steps in the fold
                        // leave the total hugely negative, so it cannot match any real element
                        // count.
                        Int.MIN_VALUE
                    }
                }
            }
        }
    }
}
