/*
 * Rebuilds the activity's favoriteChannelIds set from the ids of the given channels, ignoring null
 * entries. When a group name is present, it copies the group, channel list, index and group id
 * into ChannelCache and the matching activity fields, then picks the current channel. The channel
 * is taken by index when that index is in range, and otherwise found by channelId. Without a group
 * name it clears the cache and resets those activity fields to their empty values.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class ChannelCacheInitializer implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final ArrayList channels;
    public final String groupName;
    public final int index;
    public final long groupId;
    public final int channelId;

    public ChannelCacheInitializer(VideoPlayerActivity_TV activity, ArrayList channels, String groupName, int index, long groupId, int channelId) {
        this.activity = activity;
        this.channels = channels;
        this.groupName = groupName;
        this.index = index;
        this.groupId = groupId;
        this.channelId = channelId;
    }

    @Override
    public final void run() {
        final VideoPlayerActivity_TV activity = this.activity;
        String tag = "VideoPlayerActivity_TV";

        final Set favorieIds = activity.favoriteChannelIds;
        // The set is cleared before refilling, so ids from an earlier run do not remain.
        favorieIds.clear();

        ArrayList channels = this.channels;

        Iterator channelsIt = channels.iterator();
        while(channelsIt.hasNext()) {
            ChaineTVEntity channel = (ChaineTVEntity) channelsIt.next();

            if(channel != null) {
                favorieIds.add(channel.id);
            }
        }

        final long groupId = this.groupId;
        String groupName = this.groupName;

        if(groupName != null) {
            ChannelCache.setCurrentGroup(groupName);
            ChannelCache.setChannels(channels);
            ChannelCache.setCurrentChannelIndex(this.index);
            ChannelCache.setLastSelectedGroupId(groupId);

            activity.currentGroupId = groupId;
            activity.cachedGroupKey = groupName;
            // cachedPlaylistIndex receives channelId, not index.
            activity.cachedPlaylistIndex = this.channelId;

            int channelId = this.channelId;

            // Prefer the given index; otherwise look the channel up by its id
            if(channelId != -1 && !channels.isEmpty() && this.index >= 0 && this.index < channels.size()) {
                activity.setCurrentChannel((ChaineTVEntity) channels.get(this.index));
                Log.d(tag, "initializeChannelCache (UI): currentChannelEntity initialisé avec la chaîne: " + VideoPlayerActivity_TV.getChannelName(activity.currentChannel) + " (ID: " + activity.currentChannel.id + ", PlaylistId: " + activity.currentChannel.epochEnd + ")");
            } else if(channelId != -1 && !channels.isEmpty()) {
                Iterator channelsIt2 = channels.iterator();
                while(channelsIt2.hasNext()) {
                    ChaineTVEntity channel = (ChaineTVEntity) channelsIt2.next();
                    // The search stops at the first channel whose id equals channelId.
                    if(channel.id == channelId) {
                        activity.setCurrentChannel(channel);
                        Log.d(tag, "initializeChannelCache (UI): currentChannelEntity trouvé par ID: " + VideoPlayerActivity_TV.getChannelName(activity.currentChannel) + " (ID: " + activity.currentChannel.id + ", PlaylistId: " + activity.currentChannel.epochEnd + ")");

                        break;
                    }
                }
            }

            DebugLog.appendAndLog(new StringBuilder("initializeChannelCache (UI): Variables groupe joué initialisées - GroupId: ").append(activity.currentGroupId).append(", GroupName: '").append(activity.cachedGroupKey).append("', ChannelId: "), activity.cachedPlaylistIndex, tag);
            // Set only after the cache and activity fields are filled.
            activity.cacheInitialized = true;
        } else {
            Log.e(tag, "initializeChannelCache (UI): groupNameToCache est null, cache non mis à jour.");

            activity.cacheInitialized = false;
            ChannelCache.clear();
            activity.currentGroupId = -1L;
            activity.cachedGroupKey = null;
            activity.cachedPlaylistIndex = -1;
            activity.setCurrentChannel(null);
        }
    }
}
