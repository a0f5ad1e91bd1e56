package app.epg;

/**
 * The TV player's programme-list click callback (ChannelAdapter2.programClickListener) and
 * frame-rate callback: TvPlayerHolder implements it and carries the activity the click acts on.
 */
public interface Callback {
}
