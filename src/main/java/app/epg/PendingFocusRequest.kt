/*
 * Immutable record of a deferred focus target with its reason, timing and attempt count.
 */
package app.epg

data class PendingFocusRequest(
    val groupId: Long,
    val channelId: String?,
    val playlistId: Long,
    val reason: String,
    val startedAt: Long,
    val lastAttemptAt: Long,
    val attemptCount: Int
)
