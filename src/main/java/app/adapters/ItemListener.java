package app.adapters;

/**
 * Receives a click on an item of the history list; the screen opens the item.
 */
public interface ItemListener {
}
