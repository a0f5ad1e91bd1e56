/*
 * Marker row with view type 0; all instances compare equal and share one hash code.
 */
package app.epg;

public final class EmptyListEntry extends RowItem {
    @Override
    public int getViewType() {
        return 0;
    }

    public boolean equals(Object obj) {
        return obj instanceof EmptyListEntry;
    }

    public int hashCode() {
        return -1221270899;
    }
}
