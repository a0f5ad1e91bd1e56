/*
 * Error callback for one channel row's programme load. It logs the failure with the channel's name
 * and playlist id, then sets the row's text to the unavailable message.
 */
package androidx.media3.transformer;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.haxapps.waveiptv.R;

import app.epg.ContentViewHolder2;
import app.epg.EpgLoader;
import io.reactivex.rxjava3.functions.Consumer;

/** The programmes of a channel row could not be loaded: the row says the guide is unavailable. */
public final class ProgrammeRowErrorHandler implements Consumer<Throwable> {
    public final EpgLoader adapter;
    public final ChaineTVEntity channel;
    public final ContentViewHolder2 holder;
    public final long playlistId;

    public ProgrammeRowErrorHandler(EpgLoader adapter, ChaineTVEntity channel, ContentViewHolder2 holder, long playlistId) {
        this.adapter = adapter;
        this.channel = channel;
        this.holder = holder;
        this.playlistId = playlistId;
    }

    @Override
    public void accept(Throwable error) {
        Log.e("GlobalSearchAdapter", "[EPG] Programmes du jour introuvables pour " + channel.name
                + " (playlist " + playlistId + ")", error);
        // Rows without this text view only get the log entry; channel must not be null, because
        // its name is read first.
        if (holder.selectedTextC != null) {
            holder.selectedTextC.setText(R.string.epg_info_unavailable);
        }
    }
}
