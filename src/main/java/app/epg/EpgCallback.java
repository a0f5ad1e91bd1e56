/*
 * Handles one channel's EPG outcome as an RxJava Consumer: mode 0 receives an EPGEntity and any
 * other mode receives a Throwable. Either way it builds a localized text from the loader's
 * activity and passes it to applyChannelEpg with the stored key and channel. It then moves the key
 * from loadingKeys to loadedKeys.
 */
package app.epg;

import com.haxapps.waveiptv.R;

public final class EpgCallback implements io.reactivex.rxjava3.functions.Consumer<Object> {

    public final String channelId;
    public final int mode;
    public final EpgLoader adapter;
    public final com.albevo.wave_iptv.ChaineTVEntity channel;

    public EpgCallback(EpgLoader adapter, String channelId, com.albevo.wave_iptv.ChaineTVEntity channel, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.channelId = channelId;
        this.channel = channel;
    }

    @Override
    public final void accept(Object t) {
        switch (mode) {
            case 0: {
                // EPG result received
                com.albevo.wave_iptv.EPGEntity epgEvent = (com.albevo.wave_iptv.EPGEntity) t;
                EpgLoader loader = this.adapter;
                // A true hasReminder is read here as "no program now" and selects the no-program
                // text. Only a false value shows the in-progress label followed by the event
                // title.
                boolean noProgram = epgEvent.hasReminder;
                String key = this.channelId;
                android.content.Context ctx = loader.activity;
                com.albevo.wave_iptv.ChaineTVEntity currentChannel = this.channel;
                if (!noProgram) {
                    String displayText = ctx.getString(R.string.text_en_cours) + " " + epgEvent.title;
                    loader.applyChannelEpg(key, currentChannel, displayText);
                } else {
                    String noProgramText = ctx.getString(R.string.text_aucun_programme_en_cours);
                    loader.applyChannelEpg(key, currentChannel, noProgramText);
                }
                loader.loadingKeys.remove(key);
                loader.loadedKeys.add(key);
                break;
            }
            default: {
                // EPG loading failed
                Throwable error = (Throwable) t;
                EpgLoader loader = this.adapter;
                String errorMessage = loader.activity.getString(R.string.text_erreur_epg);
                String key = this.channelId;
                loader.applyChannelEpg(key, this.channel, errorMessage);
                // The key is marked loaded on the error path too, so a failed lookup ends in
                // loadedKeys just like a success.
                loader.loadingKeys.remove(key);
                loader.loadedKeys.add(key);
            }
        }
    }
}
