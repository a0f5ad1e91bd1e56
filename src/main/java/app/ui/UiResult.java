package app.ui;

/**
 * The state of a screen's content load (loading, loaded, locked group, error...): each state is a
 * subclass, the ones without data a single shared INSTANCE.
 */
public abstract class UiResult {
}
