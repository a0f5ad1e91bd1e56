/*
 * Holds a group's id, display name and item count.
 */
package app.cloudsync

data class StandardGroup(val id: Long, val name: String, val count: Int)
