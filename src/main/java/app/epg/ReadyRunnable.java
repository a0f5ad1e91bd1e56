package app.epg;

/**
 * Runnable whose bodies, selected by {@code kind}, do nothing.
 */
public final class ReadyRunnable implements Runnable {

    public final int kind;

    public ReadyRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Both branches are empty, so run has no effect for any kind.
        switch (kind) {
            case 0: {
                    break;
                }
            default: {
                    break;
                }
        }
    }
}
