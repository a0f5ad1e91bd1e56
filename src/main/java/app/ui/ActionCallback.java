package app.ui;

/**
 * The type the profile selection screen is known by (ProfileSelectionActivity implements it; the
 * profile rows reach the screen through ProfileAdapter's activity).
 */
public interface ActionCallback {
}
