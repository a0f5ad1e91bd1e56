package app.epg;

/**
 * One row of a per-group count query (countGroupedByGroupId): the group id, null for items
 * without a group, and the number of items in it.
 */
public final class GroupCountRow {
    public Long groupId;
    public int count;
}
