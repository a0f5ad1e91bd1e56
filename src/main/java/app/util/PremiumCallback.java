package app.util;

public interface PremiumCallback {
    void onClose();

    void onConfirm();
}
