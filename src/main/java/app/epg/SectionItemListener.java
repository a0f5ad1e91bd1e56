package app.epg;

/**
 * Listener slot of a section row's items (SectionViewHolder.itemListener); the row hands item
 * events to its FilmsAdapter, so no member is called through this type.
 */
public interface SectionItemListener {
}
