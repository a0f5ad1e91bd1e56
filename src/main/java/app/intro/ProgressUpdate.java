package app.intro;

/**
 * One progress step of a playlist load: the percentage for the bar and the message shown under it.
 */
public final class ProgressUpdate {
    public final int progress;
    public final String message;

    public ProgressUpdate(int progress, String message) {
        this.progress = progress;
        this.message = message;
    }
}
