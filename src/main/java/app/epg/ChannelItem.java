package app.epg;

/**
 * A channel row of the channel visibility and order list: the channel's id and stream id, its
 * name (its custom name when it has one) and label (the stored custom name), whether it is hidden,
 * its position in the list and the position it had when the list was loaded, whether it has a
 * logo, and its custom group entry id (null outside custom groups).
 */
public final class ChannelItem {
    public final int id;
    public final long channelId;
    public String name;
    public String label;
    public boolean hidden;
    public int position;
    public int originalPosition;
    public final boolean hasLogo;
    public final Long customEntryId;
    /** The custom group entry id as the order reset reads it (the same value as customEntryId). */
    public final Long entryId;
    /** The channel's own name, as loaded: what a reset of the custom names shows again. */
    public final String originalName;
    /** True once the channel got a name of the user's own. */
    public boolean renamed;

    public ChannelItem(int id, long channelId, String name, String label, boolean hidden, int position, int originalPosition, boolean hasLogo, Long customEntryId) {
        this.id = id;
        this.channelId = channelId;
        // A stored custom name is the name the row shows, and marks the channel renamed.
        this.renamed = label != null && !label.isEmpty();
        this.name = renamed ? label : name;
        this.label = label;
        this.hidden = hidden;
        this.position = position;
        this.originalPosition = originalPosition;
        this.hasLogo = hasLogo;
        this.customEntryId = customEntryId;
        this.entryId = customEntryId;
        this.originalName = name;
    }
}
