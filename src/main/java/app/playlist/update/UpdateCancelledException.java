/*
 * Unchecked exception carrying the fixed message "Update cancelled", and nothing else.
 */
package app.playlist.update;

public final class UpdateCancelledException extends RuntimeException {

    public UpdateCancelledException() {
        super("Update cancelled");
    }
}
