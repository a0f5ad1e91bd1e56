/*
 * Holds a reference to the TV player activity and declares ChannelHistoryHolder and Callback, with
 * no methods of its own here.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvPlayerHolder implements ChannelHistoryHolder, Callback {
    public final VideoPlayerActivity_TV activity;

    public TvPlayerHolder(VideoPlayerActivity_TV videoPlayerActivity_TV) {
        this.activity = videoPlayerActivity_TV;
    }
}
