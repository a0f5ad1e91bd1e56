/*
 * Forwards the date and the play flag unchanged to the fragment's applyGroup.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
internal fun ApplyGroupCoroutine(fragment: EpgFragment, groupChannel: LocalDate, alsoPlay: Boolean)
{
    fragment.applyGroup(groupChannel, alsoPlay)
}
