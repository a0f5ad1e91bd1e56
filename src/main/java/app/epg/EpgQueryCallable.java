/*
 * Looks up channel rows in the loader's database, passing the EPG entity's channelName as the tvg
 * id. Both kinds run the same lookup, and call returns its result unchanged.
 */
package app.epg;

import com.albevo.wave_iptv.EPGEntity;

import java.util.concurrent.Callable;

public final class EpgQueryCallable implements Callable {
    public final int kind;
    public final EPGEntity entity;
    public final EpgLoader host;

    public EpgQueryCallable(EpgLoader globalSearchAdapter, EPGEntity ePGEntity, int i) {
        this.kind = i;
        this.host = globalSearchAdapter;
        this.entity = ePGEntity;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return this.host.database.getChaineTvDao().findByTvgId(this.entity.channelName);
            default:
                return this.host.database.getChaineTvDao().findByTvgId(this.entity.channelName);
        }
    }
}
