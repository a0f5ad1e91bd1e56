package app.epg

/**
 * Classe représentant une option de filtre.
 *
 * @property displayTitle Le titre affiché à l'utilisateur.
 * @property value La valeur du filtre.
 * @property isDefaultValue Indique s'il s'agit de l'option par défaut.
 */
data class FilterOption(
    val displayTitle: String,
    val value: String,
    val isDefaultValue: Boolean
)
