package app.util

/**
 * A row of the timezone picker list: a section header or a selectable offset.
 */
sealed class ListItem
