package app.adapters;

/**
 * Receives a click on the "clear history" row of the history list.
 */
public interface ItemCallback {
    void onClearHistory();
}
