package app.util;

public interface PremiumCallback {
    void onClose();

    void onConfirm();

    /** Another name of onConfirm: the premium access was granted. */
    default void onAccessGranted() {
        onConfirm();
    }

    /** Another name of onClose: the premium access was refused. */
    default void onAccessDenied() {
        onClose();
    }
}
