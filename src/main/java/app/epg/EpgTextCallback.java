package app.epg;

import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * EpgTextCallback - Implements Consumer without Java lambdas.
 *
 * Used in onBindViewHolder to populate UI elements from EPG/group data.
 * The numeric parameter identifies the call site.
 */
public final class EpgTextCallback implements Consumer<Object> {

    public final int kind;
    public final ContentViewHolder2 holder;

    /**
     * @param holder   The ViewHolder being bound to the UI
     * @param kind   Identifies the call site (0-3)
     */
    public EpgTextCallback(ContentViewHolder2 holder, int kind) {
        this.kind = kind;

        this.holder = holder;
    }

    @Override
    public void accept(Object x) {
        // Cases 0 to 2 are identical and treat x as a GroupEntity. Only the default case treats x
        // as an EPGEntity.
        switch (kind) {
            case 0: { // group name population
                GroupEntity groupEntity = (GroupEntity) x;
                ContentViewHolder2 vh = holder;
                if (groupEntity != null) {
                    // The custom name is shown even when it is null; TextView shows an empty label
                    // for null text.
                    vh.ratingText.setText(groupEntity.getCustomName()); // Override with custom group name
                    vh.ratingText.setVisibility(View.VISIBLE);
                } else {
                    // A null group hides the label with GONE, so it takes no space in the row.
                    vh.ratingText.setVisibility(View.GONE);
                }
                break;
            }
            case 1: { // group name population
                GroupEntity groupEntity = (GroupEntity) x;
                ContentViewHolder2 vh = holder;
                if (groupEntity != null) {
                    vh.ratingText.setText(groupEntity.getCustomName()); // Override with custom group name
                    vh.ratingText.setVisibility(View.VISIBLE);
                } else {
                    vh.ratingText.setVisibility(View.GONE);
                }
                break;
            }
            case 2: { // group name population
                GroupEntity groupEntity = (GroupEntity) x;
                ContentViewHolder2 vh = holder;
                if (groupEntity != null) {
                    vh.ratingText.setText(groupEntity.getCustomName()); // Override with custom group name
                    vh.ratingText.setVisibility(View.VISIBLE);
                } else {
                    vh.ratingText.setVisibility(View.GONE);
                }
                break;
            }
            default: { // EPG next program population
                EPGEntity nextEntity = (EPGEntity) x;
                ContentViewHolder2 vh = holder;
                // A missing entity or a missing title both fall back to the no_next_program
                // string.
                if (nextEntity != null && nextEntity.title != null) {
                    vh.selectedTextC.setText(nextEntity.title); // Afficher le titre seulement
                } else {
                    vh.selectedTextC.setText(com.haxapps.waveiptv.R.string.no_next_program);
                }
                break;
            }
        }
    }
}
