package app.tagged

/**
 * The name the player screens give the premium holder (VideoPlayerActivity's side panel is kind
 * 14): the same holder as [TaggedHolder].
 */
class TaggedRunnable(tag: Any?, kind: Int) : TaggedHolder(tag, kind)
