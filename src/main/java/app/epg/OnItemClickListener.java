package app.epg;

/**
 * The item-click listener type the search results adapter (EpgLoader.setOnItemClickListener)
 * accepts. The adapter keeps no reference to it and calls nothing on it, so it declares no
 * members.
 */
public interface OnItemClickListener {}
