package androidx.media3.exoplayer.analytics;

import android.widget.Toast;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.haxapps.waveiptv.R;

import app.epg.EpgLoader;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The channel of a programme picked in the search results, loaded for the playlist: the programme
 * opens on it (now, later, or from the archive), or the user is told it cannot be opened.
 */
public final class SearchProgrammeOpener implements Consumer<Object> {
    public final EpgLoader adapter;
    public final long playlistId;
    public final EPGEntity programme;

    public SearchProgrammeOpener(EpgLoader adapter, long playlistId, EPGEntity programme) {
        this.adapter = adapter;
        this.playlistId = playlistId;
        this.programme = programme;
    }

    @Override
    public void accept(Object channel) {
        if (channel instanceof ChaineTVEntity) {
            adapter.handleProgramClick((ChaineTVEntity) channel, programme);
        } else {
            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.toast_impossible_douvrir_cet_element),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
