package app.epg

/**
 * The episode image load under the name ActivityLaunchTask (kind 1) uses: it is
 * [EpisodeImageListener], which posts that task with itself, the image view and the next URL.
 */
typealias EpisodeImageBinding = EpisodeImageListener
