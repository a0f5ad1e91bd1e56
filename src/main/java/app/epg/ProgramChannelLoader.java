package app.epg;

import app.session.SessionManager2;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import java.util.concurrent.Callable;

/**
 * Finds, off the main thread, the channel a global-search programme belongs to, in the session's
 * playlist: by the programme's channel key as tvg-id first, then as the channel's numeric id.
 * Kind 0 feeds the result row's logo and name, kind 1 the click that opens the programme; both
 * look the channel up the same way. No match returns null, which Single.fromCallable hands to the
 * error consumer (unknown channel / cannot open).
 */
public final class ProgramChannelLoader implements Callable<ChaineTVEntity> {
    public final EpgLoader loader;
    public final EPGEntity programme;
    public final int kind;

    public ProgramChannelLoader(EpgLoader loader, EPGEntity programme, int kind) {
        this.loader = loader;
        this.programme = programme;
        this.kind = kind;
    }

    @Override
    public final ChaineTVEntity call() {
        SessionManager2 session = SessionManager2.getInstance(loader.activity);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        ChaineTVDao dao = loader.database.getChaineTvDao();
        ChaineTVEntity channel = dao.getChannelByTvgId(userId, playlistId, programme.channelName);
        if (channel == null && programme.channelId != null) {
            channel = dao.findFirstById(programme.channelId.intValue(), playlistId, userId);
        }
        return channel;
    }
}
