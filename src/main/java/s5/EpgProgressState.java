package s5;

/** Saved progress of an interrupted EPG import: programmes processed, and when it was saved. */
public final class EpgProgressState {
    public final int processed;
    public final long lastSaveTime;

    public EpgProgressState(int processed, long lastSaveTime) {
        this.processed = processed;
        this.lastSaveTime = lastSaveTime;
    }
}
