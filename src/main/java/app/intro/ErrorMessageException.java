/*
 * Checked exception whose message is also kept in a public field.
 */
package app.intro;

public final class ErrorMessageException extends Exception {
    public final String message;

    public ErrorMessageException(String message) {
        super(message);
        this.message = message;
    }
}
