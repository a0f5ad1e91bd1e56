package app.epg;

/**
 * The programme shown in the live player's panel: title, description and times in epoch
 * milliseconds.
 */
public final class ProgramInfo {
    public final String title;
    public final String description;
    public final long startTime;
    public final long endTime;

    public ProgramInfo(String title, String description, long startTime, long endTime) {
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
