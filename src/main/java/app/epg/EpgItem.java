package app.epg;

/**
 * A programme of the live player's guide as the timeshift restart plays it: times in epoch
 * milliseconds.
 */
public final class EpgItem {
    public final String id;
    public final String title;
    public final String description;
    public final long startTime;
    public final long endTime;
    public boolean isLive;

    public EpgItem(String id, String title, String description, long startTime, long endTime, boolean isLive) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isLive = isLive;
    }
}
