package app.session;

/**
 * Appelle la méthode `c(boolean)` d'un Fragment : false pour le cas 0, true sinon.
 */
public final class FragmentUpdateTask implements Runnable {

    public final int kind;
    public final androidx.fragment.app.PendingPinStep fragment;

    /**
     * Constructeur de la tâche de mise à jour.
     * @param fragment Le Fragment à mettre à jour.
     * @param kind La valeur à appliquer (0 = false, autre = true).
     */
    public FragmentUpdateTask(androidx.fragment.app.PendingPinStep fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Appelle la méthode `c(boolean)` du Fragment.
     */
    @Override
    public final void run() {
        // Kind selects the flag passed to c. 0 gives false, and every other value, including
        // negative ones, gives true.
        switch (kind) {
            case 0:
                fragment.c(false);
                break;
            default:
                fragment.c(true);
                break;
        }
    }
}
