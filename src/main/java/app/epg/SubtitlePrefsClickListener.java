/*
 * Dialog button handler that saves four subtitle choices to the "PlayerPreferences" file and then
 * restyles subtitles. Each choice is element 0 of an int array shared with the dialog, so the
 * value read is the one current at click time. The button index is ignored.
 */
package app.epg;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SubtitlePrefsClickListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity activity;
    public final int[] backgroundSelection;
    public final int[] colorSelection;
    public final int[] fontSelection;
    public final int[] sizeSelection;

    public SubtitlePrefsClickListener(VideoPlayerActivity videoPlayerActivity, int[] sizeSelection, int[] backgroundSelection, int[] colorSelection, int[] fontSelection) {
        this.activity = videoPlayerActivity;
        this.sizeSelection = sizeSelection;
        this.backgroundSelection = backgroundSelection;
        this.colorSelection = colorSelection;
        this.fontSelection = fontSelection;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Mode 0 is Context.MODE_PRIVATE. apply writes to disk asynchronously but updates the
        // in-memory preferences at once, so any read of them in applySubtitleStyle already sees
        // the new values.
        SharedPreferences.Editor edit = videoPlayerActivity.getSharedPreferences("PlayerPreferences", 0).edit();
        edit.putInt("pref_subtitle_size", sizeSelection[0]);
        edit.putInt("pref_subtitle_background", backgroundSelection[0]);
        edit.putInt("pref_subtitle_text_color", colorSelection[0]);
        edit.putInt("pref_subtitle_font", fontSelection[0]);
        edit.apply();
        videoPlayerActivity.applySubtitleStyle();
    }
}
