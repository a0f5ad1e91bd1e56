/*
 * Base for list rows that report which view type to use through getViewType.
 */
package app.epg;

public abstract class RowItem {
    public abstract int getViewType();
}
