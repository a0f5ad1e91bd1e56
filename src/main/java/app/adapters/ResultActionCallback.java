package app.adapters;

/**
 * Receives the actions of the recent-keywords list (clear all, pick a keyword) of the search
 * screen.
 */
public interface ResultActionCallback {
    void onClearAll();
}
