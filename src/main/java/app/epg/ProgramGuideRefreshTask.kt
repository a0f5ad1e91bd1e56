package app.epg

/**
 * The guide model's refresh step (ProgramGuide.refreshTask): tells the guide's listeners that its
 * programme data is to be drawn again, as updateChannels does after a rebuild (the fragment then
 * rebuilds its row adapters). The guide keeps it for a caller to post.
 */
class ProgramGuideRefreshTask(val guide: ProgramGuide) : Runnable {
    override fun run() {
        // A copy, so a listener that unregisters while being told does not break the loop.
        ArrayList(guide.listeners).forEach { it.onConfirm() }
    }
}
