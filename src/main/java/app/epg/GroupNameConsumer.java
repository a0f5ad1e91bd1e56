/*
 * Fills a search result holder's ratingText with the name of a channel's group, as an RxJava
 * Consumer. Kind 0 receives the looked-up GroupEntity and shows its custom name, falling back to
 * the group id text when none was found; any other kind ignores the value and always shows that
 * fallback.
 */
package app.epg;

import io.reactivex.rxjava3.functions.Consumer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupNameConsumer implements Consumer {
    public final ChaineTVEntity channel;
    public final int kind;
    public final ContentViewHolder2 holder;
    public final EpgLoader presenter;

    /**
     * The EpgLoader is kept for its activity, which supplies the localized label string.
     */
    public GroupNameConsumer(EpgLoader globalSearchAdapter, ContentViewHolder2 contentViewHolder, ChaineTVEntity chaineTVEntity, int i) {
        this.kind = i;
        this.presenter = globalSearchAdapter;
        this.holder = contentViewHolder;
        this.channel = chaineTVEntity;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                GroupEntity group = (GroupEntity) obj;
                // A null group takes the fallback: the label resource, a space, then the channel's
                // sourceId.
                if (group != null) {
                    this.holder.ratingText.setText(group.getCustomName());
                } else {
                    // Falls back to the group id when the group is not found
                    this.holder.ratingText.setText(this.presenter.activity.getString(R.string.text_groupe_id) + " " + this.channel.sourceId);
                }
                break;
            default:
                // Same text as the null-group fallback, built from sourceId without looking at the
                // received value.
                this.holder.ratingText.setText(this.presenter.activity.getString(R.string.text_groupe_id) + " " + this.channel.sourceId);
                break;
        }
    }
}
