/*
 * Callable that looks up one EPG programme in an EpgLoader's database, so the query can run on an
 * executor, and that never returns null. The constructor overload used picks the query. The String
 * overload sets kind 0 and calls findProgram with the time, the label and the string target. The
 * ChaineTVEntity overload sets kind 1 and calls findCurrentProgram with the channel's tvgId.
 */
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EPGEntity;

import java.io.Serializable;
import java.util.concurrent.Callable;

public final class EpgLoadTask implements Callable
{
    public final int kind;
    public final EpgLoader owner;
    public final long timeMs;
    /**
     * Holds either a String or a ChaineTVEntity, and call casts it according to kind, so target
     * and kind must stay paired as the constructors set them.
     */
    public final Serializable target;
    public final String label;

    public EpgLoadTask(final EpgLoader owner, final long timeMs, final ChaineTVEntity target, final String label) {
        kind = 1;
        this.owner = owner;
        this.timeMs = timeMs;
        this.target = target;
        this.label = label;
    }

    public EpgLoadTask(final EpgLoader owner, final long timeMs, final String label, final String target) {
        kind = 0;
        this.owner = owner;
        this.timeMs = timeMs;
        this.label = label;
        this.target = target;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                final EPGDao epgDao = owner.database.getEpgDao();
                final long timeMs = this.timeMs;
                final String label = this.label;
                final String s = (String) this.target;
                final EPGEntity program = epgDao.findProgram(timeMs, label, s);
                // An empty EPGEntity stands in for no match, so callers always get a non-null
                // result.
                return (program == null) ? new EPGEntity() : program;
            default:
                final EPGDao dao = owner.database.getEpgDao();
                final ChaineTVEntity chaineTVEntity = (ChaineTVEntity) this.target;
                EPGEntity current = dao.findCurrentProgram(this.timeMs, chaineTVEntity.tvgId, this.label);
                if (current == null) {
                    current = new EPGEntity();
                    // Unlike the kind 0 placeholder, this one has hasReminder set to true.
                    current.hasReminder = true;
                }
                return current;
        }
    }
}
