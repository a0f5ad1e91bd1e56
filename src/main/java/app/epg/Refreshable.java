package app.epg;

/**
 * The favourites panel's owner as the panel rows see it (ItemViewHolder.bind): ChannelFavoritesManager
 * implements it; the "clear all" row's click casts it back to the manager.
 */
public interface Refreshable {
}
