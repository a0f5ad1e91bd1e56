package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;

/**
 * One group's channel list in the live player's channel cache (VideoPlayerActivity_TV's
 * channelLruCache, keyed by group): when it was stored (uptimeMillis), its own copy of the
 * channels, and the group name, custom flag and context id that the list was shown with.
 */
public final class ChannelCacheEntry {
    public final long storedAt;
    public final ArrayList<ChaineTVEntity> channels;
    public final String groupName;
    public final boolean isCustom;
    public final long groupContextId;

    public ChannelCacheEntry(long storedAt, ArrayList<ChaineTVEntity> channels, String groupName, boolean isCustom, long groupContextId) {
        this.storedAt = storedAt;
        this.channels = channels;
        this.groupName = groupName;
        this.isCustom = isCustom;
        this.groupContextId = groupContextId;
    }
}
