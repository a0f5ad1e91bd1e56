/*
 * Handles the clicks of several dialogs in one class, switching on the kind set at construction;
 * which is the button or row index that the dialog reports. Rename cancels hide the keyboard, then
 * dismiss. List kinds use which to index the array or list passed in second, or in first for kind
 * 7. Player kinds go through two helpers that change the resize mode or the text track, then show
 * or save the choice. Casts are unchecked, so first and second must match the kind.
 */
package androidx.media3.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import app.epg.TrackEntry;

import java.util.List;

/**
 * Button or list listener of one dialog, chosen by kind; first and second are what that dialog's
 * caller hands in.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Object first;
    public final Object second;
    public final int kind;

    public DialogChoiceListener(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                // Cancel of the channel rename.
                ((ChannelVisibilityListFragment) first).hideKeyboard((EditText) second);
                dialog.dismiss();
                return;
            case 2:
                // Cancel of the group rename.
                ((GroupListFragment) first).hideKeyboard((EditText) second);
                dialog.dismiss();
                return;
            case 3: {
                // "Yes": the URL is an ID (Xtream Codes) server; the ID tab opens with it, for the
                // user's credentials. The tab's page is made at the pager's next layout.
                M3ULoadingActivity activity = (M3ULoadingActivity) first;
                dialog.dismiss();
                // false jumps to page 1 without the swipe animation.
                activity.viewPager.setCurrentItem(1, false);
                // idFragment and its field are looked up inside the task, so the fragment created
                // by that layout is the one that receives the URL from second.
                activity.viewPager.post(() -> activity.idFragment.urlEditText.setText((String) second));
                return;
            }
            case 4: {
                // The picked preset's user agent goes into the field.
                EditText field = (EditText) first;
                field.setText(((String[]) second)[which]);
                // Puts the cursor after the text, e.g. a 68-character agent gives selection 68.
                field.setSelection(field.getText().length());
                return;
            }
            case 5:
                // which picks both the format and the label that the toast then shows.
                applyResizeOption((VideoPlayerActivity) first, which, ((String[]) second)[which]);
                return;
            case 6:
                applySubtitleEntry((VideoPlayerActivity) first, ((List<TrackEntry>) second).get(which));
                return;
            default: {
                // Kind 7: the group filter of the custom groups screen; index 0 clears it.
                CustomGroupManagementActivity activity = (CustomGroupManagementActivity) second;
                // first lists group ids in row order; a null id clears the filter and also clears
                // the last filter key instead of storing the selected type.
                Long groupId = ((List<Long>) first).get(which);
                activity.setFilterGroupId(groupId);
                activity.setFilterGroupValue(null);
                activity.setLastFilterKey(groupId != null ? activity.getSelectedType() : null);
                activity.updateGroupFilterButton();
                // A null query becomes the empty string, so the search still reruns with the new
                // filter.
                CharSequence query = activity.getSearchView().getQuery();
                activity.runSearch(query != null ? query.toString() : "", true);
                // The dialog closes only after the filter and the search have been applied.
                dialog.dismiss();
                return;
            }
        }
    }

    /** Display formats in the order of the dialog's labels. */
    private static void applyResizeOption(VideoPlayerActivity activity, int which, String label) {
        PlayerView playerView = activity.playerView;
        // With no PlayerView, nothing changes and no toast appears.
        if (playerView == null) {
            return;
        }
        // Rows 3 and 4 force a fixed ratio of 16/9 ≈ 1.78 and 4/3 ≈ 1.33. Every other row passes 0
        // as the ratio and then takes its resize mode from the table by row, e.g. row 5 gives
        // RESIZE_MODE_FILL and row 1 gives RESIZE_MODE_ZOOM.
        switch (which) {
            case 3:
                activity.applyAspectRatio(16f / 9f);
                break;
            case 4:
                activity.applyAspectRatio(4f / 3f);
                break;
            default: {
                activity.applyAspectRatio(0f);
                int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT,
                        AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL,
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH};
                playerView.setResizeMode(modes[which]);
                break;
            }
        }
        Toast.makeText(activity, label, Toast.LENGTH_SHORT).show();
    }

    /** Entry 1 turns subtitles off, 2 selects its track, 3 applies the appearance settings. */
    private static void applySubtitleEntry(VideoPlayerActivity activity, TrackEntry entry) {
        // Without a player, nothing is changed or saved.
        if (activity.player == null) {
            return;
        }
        // Preferences are keyed by film when filmId is positive, e.g. 42 gives "42"; otherwise
        // they are keyed by the current episode id.
        String contentId = activity.filmId > 0 ? String.valueOf(activity.filmId) : activity.currentEpisodeId;
        // Starting from the current parameters keeps all other selections; only the text settings
        // below change.
        TrackSelectionParameters.Builder builder = activity.player.getTrackSelectionParameters().buildUpon();
        switch (entry.trackIndex) {
            case 1:
                activity.player.setTrackSelectionParameters(
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build());
                // Saving null records that subtitles are off for this content.
                activity.saveSubtitlePrefs(null, contentId);
                return;
            case 2: {
                int index = 0;
                // Finds the entry's format in its group by reference, not by equals; if nothing
                // matches, track 0 of the group is used.
                for (int i = 0; i < entry.group.length; i++) {
                    if (entry.group.getTrackFormat(i) == entry.format) {
                        index = i;
                        break;
                    }
                }
                // Text is re-enabled as well, since an earlier entry 1 may have disabled the type;
                // the override then pins that one track.
                activity.player.setTrackSelectionParameters(builder
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .setOverrideForType(new TrackSelectionOverride(entry.group.getMediaTrackGroup(), index))
                        .build());
                activity.saveSubtitlePrefs(entry.format, contentId);
                return;
            }
            default:
                // Any other trackIndex only restyles the subtitles and leaves the track selection
                // as it is.
                activity.applySubtitleStyle();
                return;
        }
    }
}
