package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.concurrent.Callable;

/**
 * Background lookup of a search result channel's group, for the group label of its row: kind 0
 * reads the channel's groupId, kind 1 its sourceId. A missing group ends the lookup with an
 * error, which shows the group id instead.
 */
public final class ChannelSourceTask implements Callable<GroupEntity> {
    public final EpgLoader owner;
    public final ChaineTVEntity channel;
    public final int kind;

    public ChannelSourceTask(EpgLoader owner, ChaineTVEntity channel, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public GroupEntity call() {
        Long id = channel.sourceId;
        GroupEntity group = id == null ? null : owner.database.getGroupDao().getGroupById(id);
        if (group == null) {
            throw new IllegalStateException("Groupe introuvable: " + id);
        }
        return group;
    }
}
