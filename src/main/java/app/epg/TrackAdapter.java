/*
 * RecyclerView adapter for option lists in the TV player, with two modes chosen by the variant.
 * Variant 0 lists strings and starts with the check mark on the entry matching the player view's
 * resize mode. It hands clicks to ActionClickListener. Variant 1 lists audio tracks as
 * TrackGroupInfo entries and builds a label from each track's Format. It dims tracks that cannot
 * be chosen and hands clicks to AudioTrackClickListener. Both modes build the same row in code: a
 * text view and a check icon, with the icon shown only at selectedIndex.
 */
package app.epg;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.OptionViewHolder;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Locale;

public final class TrackAdapter extends RecyclerView.Adapter {
    /**
     * 1 selects audio tracks and any other value the string list, in the constructor, getItemId,
     * binding and row creation alike.
     */
    public final int variant;
    public final VideoPlayerActivity_TV activity;
    /**
     * Holds CharSequence items for variant 0 and TrackGroupInfo items for variant 1; the bind code
     * casts accordingly.
     */
    public final ArrayList items;
    public final RecyclerView recyclerView;
    /**
     * Position of the row that shows the check mark; -1 shows none.
     */
    public int selectedIndex;

    public TrackAdapter(VideoPlayerActivity_TV videoPlayerActivity_TV, ArrayList arrayList, RecyclerView recyclerView, int i) {
        this.variant = i;
        switch (i) {
            case 1:
                this.activity = videoPlayerActivity_TV;
                this.items = arrayList;
                this.recyclerView = recyclerView;
                int i2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                // Stays -1 when no listed track is selected, so no row gets the check mark.
                int i3 = -1;
                // Position of the first track that is currently selected
                for (int i4 = 0; i4 < arrayList.size(); i4++) {
                    TrackGroupInfo trackGroupInfo = (TrackGroupInfo) arrayList.get(i4);
                    if (trackGroupInfo.group.isTrackSelected(trackGroupInfo.trackIndex)) {
                        i3 = i4;
                        break;
                    }
                }
                this.selectedIndex = i3;
                return;
            default:
                this.activity = videoPlayerActivity_TV;
                this.items = arrayList;
                this.recyclerView = recyclerView;
                PlayerView playerView = videoPlayerActivity_TV.playerView;
                // Without a player view, mode 0 is assumed; mode 3 maps to row 1, 2 to row 2, 1 to
                // row 3, and 0 or any other value to row 0.
                int resizeMode = playerView != null ? playerView.getResizeMode() : 0;
                // Maps the player's resize mode to the position of its option in the list
                this.selectedIndex = resizeMode != 3 ? resizeMode == 2 ? 2 : resizeMode == 1 ? 3 : 0 : 1;
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        switch (this.variant) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int i) {
        switch (this.variant) {
            case 0:
                // Variant 0 rows are identified by their position.
                return i;
            default:
                TrackGroupInfo trackGroupInfo = (TrackGroupInfo) this.items.get(i);
                // Mixes the group's hash with the track index so tracks in one group get different
                // ids; a hash of 10 and index 2 give 312.
                return trackGroupInfo.mediaTrackGroup.hashCode() * 31L + trackGroupInfo.trackIndex;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        boolean zIsPassthrough;
        switch (this.variant) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) viewHolder.itemView;
                TextView textView = (TextView) linearLayout.getChildAt(0);
                ImageView imageView = (ImageView) linearLayout.getChildAt(1);
                textView.setText((CharSequence) this.items.get(i));
                // 0 is VISIBLE and 4 is INVISIBLE, so a hidden check still takes its 48 px and the
                // text does not shift.
                imageView.setVisibility(i == this.selectedIndex ? 0 : 4);
                // A new listener is attached on each bind and carries the position bound now.
                linearLayout.setOnClickListener(new ActionClickListener(this, i, this.recyclerView, 3));
                break;
            default:
                LinearLayout linearLayout2 = (LinearLayout) viewHolder.itemView;
                TextView textView2 = (TextView) linearLayout2.getChildAt(0);
                ImageView imageView2 = (ImageView) linearLayout2.getChildAt(1);
                final TrackGroupInfo trackGroupInfo = (TrackGroupInfo) this.items.get(i);
                Format format = trackGroupInfo.mediaTrackGroup.getFormat(trackGroupInfo.trackIndex);
                final VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
                int i2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                ArrayList arrayList = new ArrayList();
                // Parts are added in this order: label, or else the upper-cased language; codecs,
                // or else the MIME type; channel count; sample rate. For example, language fr,
                // codecs mp4a.40.2, 2 channels and 48000 Hz give FR • mp4a.40.2 • 2ch • 48000Hz.
                if (!TextUtils.isEmpty(format.label)) {
                    arrayList.add(format.label);
                } else if (!TextUtils.isEmpty(format.language)) {
                    String str = format.language;
                    Locale locale = Locale.ROOT;
                    arrayList.add(str.toUpperCase(locale));
                }
                if (!TextUtils.isEmpty(format.codecs)) {
                    arrayList.add(format.codecs);
                } else if (!TextUtils.isEmpty(format.sampleMimeType)) {
                    arrayList.add(format.sampleMimeType);
                }
                if (format.channelCount > 0) {
                    arrayList.add(format.channelCount + "ch");
                }
                if (format.sampleRate > 0) {
                    arrayList.add(format.sampleRate + "Hz");
                }
                // With no parts at all, the dialog_pistes_audio string is used as the name.
                String strJoin = arrayList.isEmpty() ? videoPlayerActivity_TV.getString(R.string.dialog_pistes_audio) : TextUtils.join(" • ", arrayList);
                int i3 = trackGroupInfo.support;
                // Support 3, 1 and 0 add a suffix; 4 and any other value add none.
                if (i3 != 3) {
                    if (i3 == 1) {
                        strJoin = strJoin + " (passthrough only)";
                    } else if (i3 == 0) {
                        strJoin = strJoin + " (unsupported)";
                    }
                } else {
                    strJoin = strJoin + " (exceeds device capabilities)";
                }
                textView2.setText(strJoin);
                int i4 = trackGroupInfo.support;
                // Support 4 and 3 are always selectable, 1 only when the activity's
                // audioPassthroughEnabled2 is on, and any other value never.
                if (i4 == 1) {
                    zIsPassthrough = videoPlayerActivity_TV.audioPassthroughEnabled2;
                } else {
                    zIsPassthrough = i4 == 4 || i4 == 3;
                }
                // Unselectable rows are drawn at half opacity but keep a click listener, which
                // receives the flag along with the position and track.
                linearLayout2.setAlpha(zIsPassthrough ? 1.0f : 0.5f);
                imageView2.setVisibility(i == this.selectedIndex ? 0 : 4);
                linearLayout2.setOnClickListener(new AudioTrackClickListener(this, zIsPassthrough, i, trackGroupInfo, this.recyclerView));
                break;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LinearLayout linearLayout;
        switch (this.variant) {
            case 0:
                LinearLayout linearLayout2 = new LinearLayout(viewGroup.getContext());
                linearLayout2.setOrientation(0);
                // Padding and the 48 by 48 icon size are raw pixels, not scaled for density.
                linearLayout2.setPadding(24, 20, 24, 20);
                linearLayout2.setBackgroundResource(R.drawable.rect_item_focus_selector);
                linearLayout2.setFocusable(true);
                TextView textView = new TextView(viewGroup.getContext());
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(16.0f);
                textView.setFocusable(false);
                textView.setFocusableInTouchMode(false);
                ImageView imageView = new ImageView(viewGroup.getContext());
                imageView.setImageResource(R.drawable.ic_check);
                imageView.setAlpha(0.85f);
                imageView.setFocusable(false);
                imageView.setFocusableInTouchMode(false);
                // Width 0 with weight 1 lets the text take all the space the icon leaves; -2 is
                // WRAP_CONTENT height.
                linearLayout2.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout2.addView(imageView, new LinearLayout.LayoutParams(48, 48));
                linearLayout = linearLayout2;
                break;
            default:
                LinearLayout linearLayout3 = new LinearLayout(viewGroup.getContext());
                linearLayout3.setOrientation(0);
                linearLayout3.setPadding(24, 20, 24, 20);
                linearLayout3.setBackgroundResource(R.drawable.rect_item_focus_selector);
                linearLayout3.setFocusable(true);
                TextView textView2 = new TextView(viewGroup.getContext());
                textView2.setTextColor(Color.WHITE);
                textView2.setTextSize(16.0f);
                textView2.setFocusable(false);
                textView2.setFocusableInTouchMode(false);
                ImageView imageView2 = new ImageView(viewGroup.getContext());
                imageView2.setImageResource(R.drawable.ic_check);
                imageView2.setAlpha(0.85f);
                imageView2.setFocusable(false);
                imageView2.setFocusableInTouchMode(false);
                linearLayout3.addView(textView2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout3.addView(imageView2, new LinearLayout.LayoutParams(48, 48));
                linearLayout = linearLayout3;
                break;
        }
        // Binding reaches the text and icon through child indexes 0 and 1, so the order in which
        // they are added must be kept.
        return new OptionViewHolder(linearLayout);
    }
}
