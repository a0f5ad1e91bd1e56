/*
 * Immutable holder pairing a locked flag with an int code.
 */
package app.session;

public final class LockState {
    public final boolean locked;
    public final int code;

    public LockState(boolean locked,
              int code) {

        this.locked = locked;
        this.code = code;
    }
}
