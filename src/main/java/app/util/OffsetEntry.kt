package app.util

/** An offset option with its label and description. */
data class OffsetEntry(
    val offsetMinutes: Int,
    val label: String?,
    val description: String
)
