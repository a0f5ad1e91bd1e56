package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import java.util.concurrent.Callable;

/**
 * Background lookup of the programme airing at a given time ("yyyyMMddHHmmss Z") on a search
 * result channel, by the channel's tvg id (or the id given as text). Without a programme the
 * result is an empty entity marked as such (hasReminder, the row's isEmpty flag).
 */
public final class CurrentProgramLoader implements Callable<EPGEntity> {
    public final EpgLoader owner;
    public final long playlistId;
    public final Object channel;
    public final String time;

    public CurrentProgramLoader(EpgLoader owner, long playlistId, Object channel, String time) {
        this.owner = owner;
        this.playlistId = playlistId;
        this.channel = channel;
        this.time = time;
    }

    @Override
    public EPGEntity call() {
        String key = channel instanceof ChaineTVEntity ? ((ChaineTVEntity) channel).tvgId : String.valueOf(channel);
        EPGEntity program = owner.database.getEpgDao().findCurrentProgram(playlistId, key, time);
        if (program == null) {
            program = new EPGEntity();
            program.hasReminder = true;
        }
        return program;
    }
}
