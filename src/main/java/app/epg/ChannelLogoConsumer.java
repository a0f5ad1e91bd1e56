/*
 * Fills one row holder from a channel result, or resets it after an error, choosing the branch by
 * kind. Kind 0 receives a ChaineTVEntity and binds the poster, the name and the source badge. For
 * a positive sourceId it also starts a ChannelSourceTask in the background, and its result or
 * error reaches GroupNameConsumer kinds 0 and 1 on the main thread. Any other kind treats the
 * value as a Throwable and puts the row back to its placeholder state.
 */
package app.epg;

import android.content.Context;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Lambda fusionnée. */
public final class ChannelLogoConsumer implements Consumer<Object> {
    /**
     * Chooses the branch in accept: 0 expects a ChaineTVEntity, any other value a Throwable; a
     * value of the other type fails the cast there.
     */
    public final int kind;

    public final EpgLoader owner;
    public final ContentViewHolder2 holder;

    public ChannelLogoConsumer(EpgLoader owner, ContentViewHolder2 holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void accept(Object p) {
        switch (this.kind) {
            case 0: {
                ChaineTVEntity e = (ChaineTVEntity) p;
                EpgLoader o = this.owner;
                String tvgName = e.tvgName;
                Context c = o.activity;
                ContentViewHolder2 h = this.holder;
                // With no tvgName there is nothing to load, so the placeholder is set directly;
                // otherwise tvgName is handed to Glide as the image source, with the placeholder
                // shown until it arrives.
                if (tvgName == null || tvgName.isEmpty()) {
                    h.poster.setImageResource(R.drawable.placeholder);
                } else {
                    Glide.with(c)
                            .load(e.tvgName)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.placeholder)
                            .into(h.poster);
                }
                if (h.programChannelName != null) {
                    String channelNameToDisplay = e.getDisplayName();
                    // A null or empty display name falls back to the localized unknown-channel
                    // string.
                    if (channelNameToDisplay == null || channelNameToDisplay.isEmpty()) {
                        channelNameToDisplay = c.getString(R.string.text_chaine_inconnue);
                    }
                    h.programChannelName.setText(channelNameToDisplay);
                }
                Long sid = e.sourceId;
                View badge = h.ratingText;
                // The badge is shown only when the view exists and sourceId is above zero; for
                // example sourceId 0 hides the badge and starts no lookup.
                if (sid == null || sid <= 0 || badge == null) {
                    if (badge != null) {
                        badge.setVisibility(View.GONE);
                    }
                } else {
                    badge.setVisibility(View.VISIBLE);
                    ChannelSourceTask sourceTask = new ChannelSourceTask(o, e, 1);
                    // The lookup runs on the io scheduler and is observed on the Android main
                    // thread, because the consumers write to views.
                    Single<GroupEntity> observeOn = Single.fromCallable(sourceTask).subscribeOn(Schedulers.io());
                    Scheduler scheduler = AndroidSchedulers.mainThread();
                    Single<GroupEntity> d = observeOn.observeOn(scheduler);
                    // Consumer kind 0 handles the result and kind 1 handles the error. The
                    // subscription is held in the owner's disposables until it ends, so it is
                    // released together with them.
                    Disposable tag = d.subscribe(new GroupNameConsumer(o, h, e, 0), new GroupNameConsumer(o, h, e, 1), o.disposables);
                }
                break;
            }
            default: {
                // The Throwable is not inspected; name, poster and badge are each reset on their
                // own, and each view is null-checked first.
                Throwable ex = (Throwable) p;
                EpgLoader o = this.owner;
                ContentViewHolder2 h = this.holder;
                if (h.programChannelName != null) {
                    h.programChannelName.setText(o.activity.getString(R.string.text_chaine_inconnue));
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
