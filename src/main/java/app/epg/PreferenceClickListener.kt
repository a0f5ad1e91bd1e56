/*
 * Handles clicks on preference rows by index: 0 and 1 both open the language dialog, 2 handles the
 * EPG timezone and any other index the catch-up offset. For the last two, when premiumAccessible
 * is false the fragment's timezone selector is shown with that row's title; otherwise an offset
 * picker opens with the stored value, a follow flag and the offset that flag stands for, and its
 * result goes to a PreferenceChangeHandler with index 1 for the timezone and 0 for the catch-up
 * offset.
 */
package app.epg

import android.view.View

import app.util.EpgTimezone
import app.util.IptvUtils
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.PreferencesFragment

import java.time.Instant
import java.time.ZoneId

class PreferenceClickListener(
    private val fragment: PreferencesFragment,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                fragment.showLanguageDialog()
            }

            1 -> {
                fragment.showLanguageDialog()
            }

            2 -> {
                if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(fragment.getString(R.string.prefs_timezone))
                } else if (fragment.isAdded) {
                    fragment.requireContext().let { ctx ->
                        val current = EpgTimezone.getCurrentOffset(ctx)
                        EpgTimezone.getPrefs(ctx)
                        val useSystem = EpgTimezone.followSystem

                        // Offset of the device zone right now, in minutes: a zone at +02:00 gives
                        // 7200 / 60 = 120.
                        val systemOffset = ZoneId.systemDefault().rules
                            .getOffset(Instant.now()).totalSeconds / 60
                        val systemLabel = ctx.getString(
                            R.string.prefs_timezone_system_default_label,
                            EpgTimezone.formatUtcLabel(systemOffset, ctx)
                        )
                        IptvUtils.showOffsetPicker(ctx, current, useSystem, systemOffset, systemLabel,
                            PreferenceChangeHandler(fragment, 1))
                    }
                }
            }

            else -> {
                if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(fragment.getString(R.string.prefs_catchup_offset))
                } else if (fragment.isAdded) {
                    fragment.requireContext().let { ctx ->
                        val storedOffset = IptvUtils.getCatchupOffset(ctx)
                        // With followEpg set, the picker's alternative value is the EPG offset,
                        // not the system one.
                        val followEpg = IptvUtils.isCatchupFollowingEpg(ctx)
                        val epgOffset = EpgTimezone.getCurrentOffset(ctx)

                        val followLabel = ctx.getString(
                            R.string.prefs_catchup_offset_follow_epg,
                            EpgTimezone.formatUtcLabel(EpgTimezone.getCurrentOffset(ctx), ctx)
                        )
                        IptvUtils.showOffsetPicker(ctx, storedOffset, followEpg, epgOffset, followLabel,
                            PreferenceChangeHandler(fragment, 0))
                    }
                }
            }
        }
    }
}
