/*
 * Runnable that carries one channel change for the TV player, holding the target channel, the
 * channel list, the index used for logging, and a mode that only picks the log wording. When run,
 * either mode logs the player's cached group key with the index and list size, then hands the
 * stored channel to the player's switchToChannel.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.List;

public final class ChannelSwitchTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV player;
    public final int index;
    public final List channels;
    public final ChaineTVEntity channel;

    public ChannelSwitchTask(VideoPlayerActivity_TV videoPlayerActivity_TV, int i, List list, ChaineTVEntity chaineTVEntity, int i2) {
        this.mode = i2;
        this.player = videoPlayerActivity_TV;
        this.index = i;
        this.channels = list;
        this.channel = chaineTVEntity;
    }

    @Override
    public final void run() {
        ChaineTVEntity chaineTVEntity = this.channel;
        List list = this.channels;
        int i = this.index;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.player;
        // Mode 0 logs a previous-channel message and every other value logs a next-channel
        // message; both branches switch to the same stored channel.
        switch (mode) {
            case 0:
                // The index is printed against list.size(), e.g. 3/10, so the list must be
                // non-null even though it is only read for its size.
                Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: Changement vers chaîne précédente - Groupe: " + videoPlayerActivity_TV.cachedGroupKey + ", Index: " + i + "/" + list.size());
                videoPlayerActivity_TV.switchToChannel(chaineTVEntity);
                return;
            default:
                Log.d("VideoPlayerActivity_TV", "switchToNextChannel: Changement vers chaîne suivante - Groupe: " + videoPlayerActivity_TV.cachedGroupKey + ", Index: " + i + "/" + list.size());
                videoPlayerActivity_TV.switchToChannel(chaineTVEntity);
                return;
        }
    }
}
