package app.epg;

/**
 * The channel-history list's item click listener (ChannelHistoryAdapter.clickListener):
 * TvPlayerHolder implements it, and ChannelHistoryClickListener reads its activity.
 */
public interface ChannelHistoryHolder {
}
