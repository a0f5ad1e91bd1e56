package app.playlist.update;

/**
 * Callback interface for reporting progress during update operations
 */
public interface ProgressCallback {
    /**
     * Report progress update
     * @param percentage Progress value
     * @param message Descriptive message for the current operation
     */
    void reportProgress(int percentage, String message);

    /**
     * True means the update was cancelled. Callers decide how often to poll it.
     */
    boolean isCancelled();
}
