/*
 * Checked exception that keeps its message in a public field as well as in Exception.
 */
package app.epg;

public final class LoadException extends Exception {
    public final String message;

    public LoadException(String str) {
        super(str);
        this.message = str;
    }
}
