package app.util;

import java.util.List;

/**
 * One kind of entry (channels, films, series or episodes) read from an M3U playlist: the entries
 * kept, the group titles in order of first appearance, and how many entries were parsed. When the
 * entries are handed to a sink while parsing, items stays empty and count still counts them.
 */
public final class ItemBucket {
    public final List items;
    public final List<String> groups;
    public int count;

    public ItemBucket(List items, List<String> groups) {
        this.items = items;
        this.groups = groups;
    }

    /** Counts one parsed entry, keeps it unless a sink took it, and notes its group. */
    @SuppressWarnings("unchecked")
    final void add(Object item, String group, boolean keep) {
        count++;
        if (keep) {
            items.add(item);
        }
        if (group != null && !groups.contains(group)) {
            groups.add(group);
        }
    }
}
