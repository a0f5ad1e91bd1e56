/*
 * Program entry holding its text fields and an optional SimpleChannel.
 */
package app.epg

data class SimpleProgram(
    val id: String,
    val description: String,
    val metadata: String = "",
    val channelName: String,
    val channel: SimpleChannel?
)
