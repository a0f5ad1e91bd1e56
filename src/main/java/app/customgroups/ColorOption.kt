/*
 * Palette entry pairing an optional hex color with the string resource labelling it.
 */
package app.customgroups

data class ColorOption(
    val hex: String?,
    val labelRes: Int
)
