/*
 * Handles a toggle switch changing state in one of two ways, chosen by the kind passed at
 * construction. With kind 0 the owner is a list adapter and the target a row holder. The row's
 * group record is found by adapter position, and the change is either refused (the switch is put
 * back) or stored on the record and, when allowed, handed to the fragment's executor as a save
 * task. Any other kind treats the owner as the player screen and the target as a label, and shows
 * an enabled or disabled passthrough status text.
 */
package app.epg;

import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.util.MultiTypeAdapter;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public final Object owner;
    public final Object target;

    public CheckedChangeHandler(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Object target = this.target;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                MultiTypeAdapter channelGroupAdapter = (MultiTypeAdapter) owner;
                ChannelViewHolder channelViewHolder = (ChannelViewHolder) target;
                // -1 is RecyclerView's no-position value, given when the holder is no longer bound
                // to a row. Without this check the list lookup below would fail.
                if (channelViewHolder.getAdapterPosition() != -1) {
                    PendingRequest thisGroup = (PendingRequest) ((ArrayList) channelGroupAdapter.items).get(channelViewHolder.getAdapterPosition());
                    GroupVisibilityListFragment groupVisibilityListFragment = (GroupVisibilityListFragment) channelGroupAdapter.source;
                    if (groupVisibilityListFragment != null) {
                        long groupId = thisGroup.timestamp;
                        // While the fragment is not ready the change is refused: a message is
                        // shown and the switch is set back to the record's stored flag.
                        if (!groupVisibilityListFragment.parentalReady) {
                            groupVisibilityListFragment.showMessage(groupVisibilityListFragment.getString(R.string.menu_visibilité_des_groupes));
                            // The listener is detached first so that setChecked does not call this
                            // method again. A new handler of the same kind is attached afterwards.
                            channelViewHolder.switchView.setOnCheckedChangeListener(null);
                            channelViewHolder.switchView.setChecked(thisGroup.flagged);
                            channelViewHolder.switchView.setOnCheckedChangeListener(new CheckedChangeHandler(channelGroupAdapter, channelViewHolder, 0));
                        } else {
                            if (groupVisibilityListFragment.getContext() != null) {
                                // A zero lastChangeTime shows an error toast and queues no save
                                // task, but the record's flag below is still set to the new state.
                                if (groupVisibilityListFragment.lastChangeTime == 0L) {
                                    Toast.makeText(groupVisibilityListFragment.getContext(), groupVisibilityListFragment.getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
                                } else {
                                    groupVisibilityListFragment.getExecutor().execute(new GroupVisibilitySaveTask(groupVisibilityListFragment, groupId, z));
                                }
                            }
                            // Keeps the record in step with the switch so a later rebind shows the
                            // new state. This also runs when the fragment has no context.
                            thisGroup.flagged = z;
                            groupVisibilityListFragment.updateToggleButton();
                        }
                    }
                }
                return;
            // Only the checked state is used here: true selects the enabled text and false the
            // disabled text.
            default:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) owner;
                TextView textView = (TextView) target;
                String status;
                if (z) {
                    status = videoPlayerActivity.getString(R.string.audio_passthrough_status_enabled);
                } else {
                    status = videoPlayerActivity.getString(R.string.audio_passthrough_status_disabled);
                }
                textView.setText(status);
        }
    }
}
