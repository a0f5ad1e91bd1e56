/*
 * Value holder for a timeshift server URL, username and password, compared by value.
 */
package app.epg

data class TimeshiftCredentials(
    val serverUrl: String,
    val username: String,
    val password: String
)
