package app.epg;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Background read of a search result channel's programmes that overlap one day of the guide,
 * between two "yyyyMMddHHmmss Z" bounds, in start order; empty when the channel has no tvg id.
 */
public final class DayProgramsLoader implements Callable<List<EPGEntity>> {
    public final EpgLoader owner;
    public final long playlistId;
    public final ChaineTVEntity channel;
    public final String dayStart;
    public final String dayEnd;

    public DayProgramsLoader(EpgLoader owner, long playlistId, ChaineTVEntity channel, String dayStart, String dayEnd) {
        this.owner = owner;
        this.playlistId = playlistId;
        this.channel = channel;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
    }

    @Override
    public List<EPGEntity> call() {
        String tvgId = channel.tvgId == null ? "" : channel.tvgId;
        try (Cursor cursor = owner.database.query(new SimpleSQLiteQuery(
                "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND substr(stop, 1, 14) > substr(?, 1, 14)"
                        + " AND substr(start, 1, 14) <= substr(?, 1, 14) ORDER BY start",
                new Object[]{playlistId, tvgId, dayStart, dayEnd}))) {
            return EpgRepository.readPrograms(cursor);
        }
    }
}
