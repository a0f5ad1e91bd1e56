package app.ui;

/**
 * The "add profile" row shown after the profiles.
 */
public final class ProfileAddItem {
    public static final ProfileAddItem INSTANCE = new ProfileAddItem();

    private ProfileAddItem() {
    }
}
