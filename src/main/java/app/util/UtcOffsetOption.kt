/*
 * A UTC offset list entry; `toString` always prints subtitle=null, because the class has no
 * subtitle field.
 */
package app.util

data class UtcOffsetOption(
    val offsetMinutes: Int,
    val title: String?,
    val isSelected: Boolean,
    val isSystem: Boolean
) : ListItem() {
    override fun toString(): String =
        "Option(offsetMinutes=$offsetMinutes, title=$title, subtitle=null, isSelected=$isSelected, isSystem=$isSystem)"
}
