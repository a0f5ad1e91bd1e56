package app.epg

/**
 * A channel row of the programme guide under the name its focus listeners (GlobalFocusListener
 * kind 2, ViewFocusListener kind 11) use: it is [ProgramGuideRowHolder], which registers them.
 */
typealias ChannelRowViewHolder = ProgramGuideRowHolder
