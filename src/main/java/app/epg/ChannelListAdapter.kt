package app.epg

/**
 * The live player's channel picker list under the name ActionClickListener (kind 13) gives it:
 * it is [MultiTypeAdapter], whose channel rows post that listener with themselves, the dialog and
 * the channel.
 */
typealias ChannelListAdapter = MultiTypeAdapter
