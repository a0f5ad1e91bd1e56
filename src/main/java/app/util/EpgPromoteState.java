package app.util;

/**
 * Position of a state numbered from 1 (1 gives 0, 2 gives 1, ...). 0 is not a state and throws.
 */
public final class EpgPromoteState {
    private EpgPromoteState() {
    }

    public static int ordinal(int state) {
        if (state == 0) {
            throw new NullPointerException("state 0");
        }
        return state - 1;
    }
}
