package app.epg;

/**
 * What the user made of a stored channel, kept across a playlist update: the channel id
 * (position), its own name (label), whether it is a favourite (flag), its display order (count)
 * and its group order (total).
 */
public final class ChannelRecord {
    public final Integer position;
    public final String label;
    public final boolean flag;
    public final Integer count;
    public final int total;

    public ChannelRecord(Integer position, String label, boolean flag, Integer count, int total) {
        this.position = position;
        this.label = label;
        this.flag = flag;
        this.count = count;
        this.total = total;
    }
}
