package app.adapters;

/**
 * Opens a search result (a film, series or channel); false when the item is not one that opens.
 */
public interface ResultClickCallback {
    boolean openSearchResult(Object item);
}
