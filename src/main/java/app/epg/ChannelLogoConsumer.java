package app.epg;

import android.content.Context;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;

import app.rx.ObservableFactory;
import app.rx.ObservableScheduler;
import app.rx.ResultCallback;
import app.rx.SingleSourceWrapper;

/** Lambda fusionnée. */
public final class ChannelLogoConsumer implements ResultCallback {
    public final int kind;

    public final EpgLoader owner;
    public final ChannelHolder holder;

    public ChannelLogoConsumer(EpgLoader owner, ChannelHolder holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void accept(Object p) {
        // Kind 0 receives a ChaineTVEntity on success. Any other kind receives the Throwable on
        // failure and resets the row to its unknown-channel state.
        switch (this.kind) {
            case 0: {
                ChaineTVEntity e = (ChaineTVEntity) p;
                EpgLoader o = this.owner;
                String tvgName = e.tvgName;
                Context c = o.activity;
                ChannelHolder h = this.holder;
                // The tvgName is used as the logo image source. A null or empty value shows the
                // placeholder directly instead of starting a load.
                if (tvgName == null || tvgName.isEmpty()) {
                    h.poster.setImageResource(R.drawable.placeholder);
                } else {
                    x4.j cacheMode = x4.j.b;
                    com.bumptech.glide.o_2 g = (com.bumptech.glide.o_2) com.bumptech.glide.c_2
                            .d(c)
                            .l(e.tvgName)
                            .d(cacheMode);
                    e5.p_2 strategy = e5.p_2.d;
                    e5.i_2 transform = new e5.i_2();
                    ((com.bumptech.glide.o_2) ((com.bumptech.glide.o_2) g.x(strategy, transform))
                            .f(R.drawable.placeholder)).G(h.poster);
                }
                if (h.plotText != null) {
                    String channelNameToDisplay = e.getDisplayName();
                    // A null or empty display name falls back to the localized unknown-channel
                    // text.
                    if (channelNameToDisplay == null || channelNameToDisplay.isEmpty()) {
                        channelNameToDisplay = c.getString(R.string.text_chaine_inconnue);
                    }
                    h.plotText.setText(channelNameToDisplay);
                }
                Long sid = e.sourceId;
                View badge = h.ratingText;
                // The badge is shown only for a positive sourceId. A null, zero or negative id
                // hides it, and a missing badge view skips the group lookup entirely.
                if (sid == null || sid <= 0 || badge == null) {
                    if (badge != null) {
                        badge.setVisibility(View.GONE);
                    }
                } else {
                    badge.setVisibility(View.VISIBLE);
                    ChannelSourceTask sourceTask = new ChannelSourceTask(o, e, 1);
                    cc.b_2 sourceObservable = new cc.b_2(sourceTask, 1);
                    SingleSourceWrapper observeOn = sourceObservable.e(hc.f_2.a);
                    ObservableScheduler scheduler = ObservableFactory.uiScheduler();
                    SingleSourceWrapper d = new SingleSourceWrapper(observeOn, scheduler, 0);
                    // Consumer kind 0 handles the result and kind 1 handles the error. The
                    // subscription is added to the owner's disposables so it is released together
                    // with them.
                    ac.c_2 tag = d.subscribe(new GroupNameConsumer(o, h, e, 0), new GroupNameConsumer(o, h, e, 1));
                    o.disposables.b(tag);
                }
                break;
            }
            default: {
                Throwable ex = (Throwable) p;
                EpgLoader o = this.owner;
                ChannelHolder h = this.holder;
                if (h.plotText != null) {
                    h.plotText.setText(o.activity.getString(R.string.text_chaine_inconnue));
                }
                if (h.poster != null) {
                    h.poster.setImageResource(R.drawable.placeholder);
                }
                if (h.ratingText != null) {
                    h.ratingText.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

}
