package app.epg;

/**
 * One row of a single-choice list: the stored value, its title, an optional subtitle and badge,
 * and whether it is the current choice.
 */
public final class SelectionItem {
    public final String value;
    public final String title;
    public final String subtitle;
    public final String badge;
    public boolean isSelected;

    public SelectionItem(String value, String title, String subtitle, String badge, boolean isSelected) {
        this.value = value;
        this.title = title;
        this.subtitle = subtitle;
        this.badge = badge;
        this.isSelected = isSelected;
    }
}
