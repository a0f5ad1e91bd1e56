package androidx.leanback.widget;

/**
 * An error of the cloud sync, a = its kind numbered from 1: invalid code, expired, rate limited,
 * permission denied, not premium, network; 7 (c()) for any other error.
 */
public final class t_2 {
    public final int a;

    public t_2(int kind) {
        this.a = kind;
    }

    /** The error that matches no known kind. */
    public static t_2 c() {
        return new t_2(7);
    }
}
