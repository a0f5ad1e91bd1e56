package app.common;

/**
 * Base of the small value holders that carry one int position (see app.splitter.BoundedInt).
 */
public class Factory {
    public final int position;

    public Factory(int position) {
        this.position = position;
    }
}
