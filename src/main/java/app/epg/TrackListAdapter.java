/*
 * Lists a player's tracks after an extra "off" entry at position 0, each track given as a pair of
 * its track group and its index within that group. Adapter positions are one higher than list
 * indices, so the selected position is the preselected track index plus one. Each row is built in
 * code as a focusable horizontal layout with a label and a check icon. Clicks go to an action
 * listener that is given the row position.
 */
package app.epg;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.recyclerview.widget.RecyclerView;

import app.util.OptionViewHolder;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

/**
 * RecyclerView adapter listing the available tracks, preceded by an "off" entry.
 *
 * The currently selected item is visually indicated with a check icon.
 *
 */
public final class TrackListAdapter extends RecyclerView.Adapter {

    public final VideoPlayerActivity_TV activity;
    public final ArrayList tracks;
    public final RecyclerView recycler;
    public int selectedIndex;

    public TrackListAdapter(VideoPlayerActivity_TV activity,
                            Tracks tracksGroup,
                            ArrayList list,
                            RecyclerView rv) {
        super();

        this.activity = activity;
        this.tracks = list;
        this.recycler = rv;

        int preselectedIndex = VideoPlayerActivity_TV.findSelectedTrackIndex(activity, tracksGroup, list);
        // A returned index of -1 would map to 0, the off entry, and index 2 maps to position 3.
        selectedIndex = preselectedIndex + 1;
    }

    @Override
    public int getItemCount() {
        return tracks.size() + 1; // +1 for the "off" entry
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Padding and icon size are raw pixels, not density-scaled values.
        row.setPadding(24, 20, 24, 20);
        row.setBackgroundResource(R.drawable.rect_item_focus_selector);
        row.setFocusable(true);

        TextView label = new TextView(parent.getContext());
        label.setTextColor(Color.WHITE);
        label.setTextSize(16f);
        // The children are kept unfocusable so that D-pad focus and the focus selector background
        // stay on the row.
        label.setFocusable(false);
        label.setFocusableInTouchMode(false);

        ImageView check = new ImageView(parent.getContext());
        check.setImageResource(R.drawable.ic_check);
        check.setAlpha(0.85f);
        check.setFocusable(false);
        check.setFocusableInTouchMode(false);

        row.addView(label, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        row.addView(check, new LinearLayout.LayoutParams(48, 48));

        return new OptionViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // Binding relies on the child order set in onCreateViewHolder, with the label at 0 and the
        // check icon at 1.
        try {
            redrawAsAndroidMusic(
                (TextView) row.getChildAt(0),
                (ImageView) row.getChildAt(1),
                position
            );

            // A new listener is attached on each bind, so it always carries the row's current
            // position.
            row.setOnClickListener(new ActionClickListener(this, position, recycler, 4));
        } catch (Exception e) {
            // A row that can't be bound is left as is
        }
    }

    private void redrawAsAndroidMusic(TextView label,
                                      ImageView check,
                                      int position) {

        ArrayList pairs = tracks;
        Context ctx = activity;

        if (position == 0) {
            label.setText(ctx.getString(R.string.dialog_subtitles_off));
        } else {
            int index = position - 1;

            TrackGroup group = (TrackGroup) ((Pair) pairs.get(index)).first;
            int trackIndex = (Integer) ((Pair) pairs.get(index)).second;

            // Shows the language code from the track's format as it is, or a localized "unknown"
            // label when the format has none.
            String code = group.getFormat(trackIndex).language;

            label.setText(code == null ? ctx.getString(R.string.dialog_langue_inconnue) : code);
        }

        // INVISIBLE rather than GONE keeps the space for the icon on every row, so label widths
        // stay the same.
        check.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
    }
}
