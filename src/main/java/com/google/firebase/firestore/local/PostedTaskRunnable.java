/*
 * Runs one step posted to a view or handler, chosen by kind. The constructor works out position
 * once from d: the boxed Integer if d is one, else -1. Cases 0, 2, 3 and 4 read that position. The
 * four-argument constructor fixes kind 0. Any kind other than 0, 2, 3 or 4 restores an audio
 * track, casting a to VideoPlayerActivity, b to String, c to Integer and d to String.
 */
package com.google.firebase.firestore.local;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.GroupNavigatorAdapter;

/**
 * A posted step, chosen by kind: loaded details shown for a films-screen item (2 series,
 * 3 films), the channels of the group that kept the focus (4), a saved audio track restored (6),
 * and, in the four-argument form, a list scrolled to an item that then takes the focus.
 */
public final class PostedTaskRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;
    private final int position;

    public PostedTaskRunnable(Object a, Object b, Object c, Object d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
        // Example: d = 7 gives position 7; in the audio case d is a MIME string, so position is -1
        // and is not read.
        this.position = d instanceof Integer ? (Integer) d : -1;
    }

    /** Scrolls the list to the position, then focuses that row once it is laid out. */
    public PostedTaskRunnable(int position, LinearLayoutManager layoutManager, RecyclerView recyclerView, Object items) {
        this.a = layoutManager;
        this.b = recyclerView;
        this.c = items;
        // d also holds the boxed position, so d and position agree under both constructors.
        this.d = position;
        this.kind = 0;
        this.position = position;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                RecyclerView recyclerView = (RecyclerView) b;
                ((LinearLayoutManager) a).scrollToPositionWithOffset(position, 0);
                // The row's holder only exists once the scroll has been laid out, so the lookup is
                // posted for later. If the row is still not laid out, the holder is null and focus
                // stays where it was.
                recyclerView.post(() -> {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    }
                });
                return;
            }
            case 2:
            case 3: {
                // The item's row is redrawn; its details show when it is still the selected one.
                FilmsActivity activity = (FilmsActivity) a;
                String itemKey = (String) b;
                // The load may finish after the screen closed; nothing is touched then.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The bounds check skips the redraw when the list has shrunk since the load began,
                // or when position is -1.
                if (activity.filmsAdapter != null && position >= 0 && position < activity.filmsAdapter.getItemCount()) {
                    activity.filmsAdapter.notifyItemChanged(position);
                }
                // A load whose key no longer matches currentQuery only redraws its row; its
                // details are not shown over the item now selected.
                if (itemKey != null && itemKey.equals(activity.currentQuery)) {
                    if (kind == 2) {
                        activity.showSerieDetails((SerieEntity) c);
                    } else {
                        activity.showFilmDetails((FilmEntity) c);
                    }
                }
                return;
            }
            case 4: {
                GroupNavigatorAdapter adapter = (GroupNavigatorAdapter) a;
                GroupEntity group = (GroupEntity) b;
                // The adapter's pending reference is cleared only while it still points to this
                // runnable, so a newer pending callback is kept.
                if (adapter.pendingCallback == this) {
                    adapter.pendingCallback = null;
                }
                Log.d("GroupNavigator", "Groupe retenu : " + c + " (position " + position + ")");
                // With no player activity attached, the chosen group is only logged.
                if (adapter.playerActivity != null) {
                    adapter.playerActivity.loadChannelsForGroup(group.getId());
                }
                return;
            }
            default:
                // c is unboxed to an int here, so this branch needs a non-null Integer in c.
                restoreAudioTrack((VideoPlayerActivity) a, (String) b, (Integer) c, (String) d);
        }
    }

    /**
     * Selects the first supported audio track matching the saved language, channel count and
     * MIME type (each only when saved).
     */
    private static void restoreAudioTrack(VideoPlayerActivity activity, String language, int channels, String mime) {
        // Without a player there are no tracks to choose, so nothing is restored.
        if (activity.player == null) {
            return;
        }
        for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // A null language or MIME type, or a channel count of -1, matches any track.
                // Example: "fr", -1 and null selects the first supported French track, whatever
                // its channels or codec.
                if (!group.isTrackSupported(i)
                        || (language != null && !language.equals(format.language))
                        || (channels != -1 && format.channelCount != channels)
                        || (mime != null && !mime.equals(format.sampleMimeType))) {
                    continue;
                }
                // buildUpon keeps the other selection settings; setOverrideForType replaces any
                // earlier audio override with this track.
                activity.player.setTrackSelectionParameters(activity.player.getTrackSelectionParameters()
                        .buildUpon()
                        .setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), i))
                        .build());
                Log.d("VideoPlayerActivity", "Piste audio restaurée : " + language + " / " + channels + " / " + mime);
                // The first matching track wins; if none matches, the current audio selection
                // stays as it is.
                return;
            }
        }
    }
}
