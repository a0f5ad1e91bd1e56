package app.util

/**
 * Selects ClickHandler2's constructor for the preferences' preset field (kind 24); it carries
 * nothing.
 */
class PresetsMarker
