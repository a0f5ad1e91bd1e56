package app.epg

import com.albevo.wave_iptv.EpgFragment
import model.DateValue

/**
 * Forwards to applyGroup unchanged, so it carries that method's threading rules.
 */
internal fun ApplyGroupCoroutine(fragment: EpgFragment, groupChannel: DateValue, alsoPlay: Boolean)
{
    fragment.applyGroup(groupChannel, alsoPlay)
}
