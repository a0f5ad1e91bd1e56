package app.epg;

/**
 * The item-focus listener type the search results adapter (EpgLoader.setOnItemFocusListener)
 * accepts. The adapter keeps no reference to it and calls nothing on it, so it declares no
 * members.
 */
public interface OnItemFocusListener {}
