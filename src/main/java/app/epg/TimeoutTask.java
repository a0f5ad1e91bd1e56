package app.epg;

/**
 * The pending timeout of an EpgRefreshTimer: owner is the timer, deadlineMs the uptime
 * (SystemClock.uptimeMillis) at which it expires; extendTimeout moves it.
 */
public final class TimeoutTask {
    public final Object owner;
    public long deadlineMs;

    public TimeoutTask(Object owner, long deadlineMs) {
        this.owner = owner;
        this.deadlineMs = deadlineMs;
    }
}
