/*
 * Identifies a piece of content by its type string plus its numeric id.
 */
package app.customgroups

data class ContentKey(val type: String, val contentId: Long)
