/*
 * Holds the paging progress of one section: its id, title and source, the loaded items, the page
 * counters, the loading and exhausted flags, and a scroll position whose every write sets changed.
 */
package app.epg;

import java.util.ArrayList;

public final class PagingState {
    public final String source;
    public final String title;
    public final long id;
    public final ArrayList items = new ArrayList();
    public int pageIndex;
    public int pageCount;
    public boolean loading;
    public boolean exhausted;
    public int scrollOffset;
    public boolean changed;

    public PagingState(long id, String title, String source) {
        this.id = id;
        this.title = title;
        this.source = source;
    }

    /** Mémorise la position de scroll (jamais négative) et marque l'état comme modifié. */
    public final void setScrollOffset(int scrollX) {
        scrollOffset = Math.max(0, scrollX);
        changed = true;
    }
}
