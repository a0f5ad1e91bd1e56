/*
 * Dialog button handler that closes the dialog and validates the playlist URL. On success it shows
 * a long warning toast and starts an M3U-type load with the stored name and last update time. If
 * validation throws a LoadException, it shows that exception's message instead and no load starts.
 */
package app.epg;

import android.content.DialogInterface;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

public final class PlaylistConfirmListener implements DialogInterface.OnClickListener {
    public final M3ULoadingActivity activity;
    public final String playlistUrl;
    public final String playlistName;
    public final long lastUpdate;

    public PlaylistConfirmListener(M3ULoadingActivity activity, String playlistUrl, String playlistName, long lastUpdate) {
        this.activity = activity;
        this.playlistUrl = playlistUrl;
        this.playlistName = playlistName;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, so it is gone whichever way validation ends.
        dialog.dismiss();
                            try {
                                activity.validateUrlFormat(playlistUrl);
                                Toast.makeText(activity,
                                        activity.getString(R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl),
                                        Toast.LENGTH_LONG).show();
                                // Loading is reached only after validation passes; the three
                                // middle arguments are passed as null.
                                activity.startLoading(playlistUrl, playlistName,
                                        activity.getString(R.string.text_m3u_type), null, null, null, lastUpdate);
                            } catch (LoadException validationEx) {
                                activity.showValidationError(validationEx.message);
                            }
    }
}
