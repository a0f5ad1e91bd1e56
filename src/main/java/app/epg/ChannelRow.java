/*
 * List row of view type 1 that wraps a channel history item. Equality and hashing are keyed on the
 * inner channel's id, so rows built separately for the same channel compare equal.
 */
package app.epg;

/**
 * Row holding a channel history item; rows are equal when their channels share an id.
 */
public final class ChannelRow extends RowItem {

    public final ChannelHistoryItem channel;

    public ChannelRow(ChannelHistoryItem channel) {
        super();
        this.channel = channel;
    }

    @Override public int getViewType() { return 1; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelRow)) return false;
        ChannelRow other = (ChannelRow) o;
        // A row whose item or inner channel is null is never equal to anything, not even itself.
        // hashCode returns 0 for such rows, which stays consistent with that.
        return channel != null && other.channel != null
                && channel.channel != null && other.channel.channel != null
                && channel.channel.id == other.channel.channel.id;
    }

    @Override
    public int hashCode() {
        return channel != null && channel.channel != null
                ? Long.hashCode(channel.channel.id)
                : 0;
    }
}
