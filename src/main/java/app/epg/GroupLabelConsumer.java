/*
 * Shows or hides a program row's group subtitle from a reactive group lookup. Action 0 handles the
 * emitted GroupEntity: it shows the group's custom name, or hides the subtitle when the entity is
 * null. Any other action hides the subtitle, so a failed lookup leaves no old text visible.
 */
package app.epg;

import com.albevo.wave_iptv.entity.GroupEntity;

import io.reactivex.rxjava3.functions.Consumer;

public final class GroupLabelConsumer implements Consumer {
    public final int action;
    public final ProgramViewHolder holder;

    public GroupLabelConsumer(ProgramViewHolder programViewHolder, int i) {
        this.action = i;
        this.holder = programViewHolder;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        switch (this.action) {
            case 0:
                GroupEntity groupEntity = (GroupEntity) obj;
                if (groupEntity != null) {
                    ProgramViewHolder programViewHolder = this.holder;
                    // 0 is VISIBLE; the text is set before the view is shown, so an earlier row's
                    // name never flashes.
                    programViewHolder.subtitleView.setText(groupEntity.getCustomName());
                    programViewHolder.subtitleView.setVisibility(0);
                    return;
                }
                this.holder.subtitleView.setVisibility(8);
                return;
            default:
                this.holder.subtitleView.setVisibility(8);
                return;
        }
    }
}
