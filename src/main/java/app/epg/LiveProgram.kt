package app.epg

/**
 * A programme row of a live channel, as ChannelCache's EPG cache holds them: the EPG table's
 * [com.albevo.wave_iptv.EPGEntity].
 */
typealias LiveProgram = com.albevo.wave_iptv.EPGEntity
