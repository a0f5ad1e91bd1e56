package app.playlist.update;

public interface ProgressListener {
    /**
     * progressLoading is a percentage; the updater sends values from 5 to 75.
     */
    void reportProgress(int progressLoading, String message);
    void finish(String message, boolean isSuccess);

    /** Returns true while the update may go on; false once it has been cancelled. */
    boolean isCancelled();
}
