/*
 * Handles a switch in the TV player's advanced options: action 0 toggles audio tunneling, and any
 * other action toggles stream delivery between HLS and TS. The shared boolean array holds the
 * current value in slot 0, so a callback that repeats that value does nothing. On a real change
 * the listener updates the status label, saves the choice in preferences and, when a player
 * exists, restarts the stream so the new setting is used.
 */
package app.epg;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.util.PrefsProvider;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class AdvancedOptionsListener implements CompoundButton.OnCheckedChangeListener {
    public final TextView statusView;
    public final VideoPlayerActivity_TV activity;
    /**
     * Selects the toggle: 0 is tunneling, and every other value is stream format.
     */
    public final int action;
    /**
     * Array passed in by the creator; only slot 0 is read or written, and it holds the last
     * applied state.
     */
    public final boolean[] state;

    public AdvancedOptionsListener(VideoPlayerActivity_TV videoPlayerActivity_TV, boolean[] states, TextView textView, int i) {
        this.action = i;
        this.activity = videoPlayerActivity_TV;
        this.state = states;
        this.statusView = textView;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        TextView statusTv = this.statusView;
        boolean[] boolStates = this.state;
        VideoPlayerActivity_TV v = this.activity;
        switch (this.action) {
            case 0:
                // Skips redundant callbacks, such as the switch being set to its current value, so
                // no needless stream restart happens.
                if (boolStates[0] != isChecked) {
                    boolStates[0] = isChecked;
                    if (statusTv != null) {
                        statusTv.setText(v.getString(isChecked ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
                    }
                    Log.d("VideoPlayerActivity_TV", "AdvancedOptions: tunneling toggled to " + isChecked);
                    ((SharedPreferences) PrefsProvider.getInstance(v).prefs).edit().putBoolean("audio_tunneling_enabled", isChecked).apply();
                    // Rebuilds the parameters from the current ones, so only the tunneling flag
                    // changes and the other track preferences are kept.
                    if (v.trackSelector != null) {
                        DefaultTrackSelector.Parameters.Builder builder = v.trackSelector.getParameters().buildUpon();
                        builder.setTunnelingEnabled(isChecked);
                        v.trackSelector.setParameters(builder.build());
                    }
                    if (v.player != null) {
                        v.restartStream("tunneling-toggle");
                    }
                    return;
                }
                return;
            default:
                if (boolStates[0] != isChecked) {
                    boolStates[0] = isChecked;
                    if (statusTv != null) {
                        statusTv.setText(v.getString(isChecked ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts));
                    }
                    Log.d("VideoPlayerActivity_TV", "AdvancedOptions: stream format toggled to ".concat(isChecked ? "HLS" : "TS"));
                    // Stored as "hls" or "ts" in the IPTVPrefs file through the activity, not
                    // through PrefsProvider as the tunneling flag is.
                    v.getSharedPreferences("IPTVPrefs", 0).edit().putString("stream_delivery_format", isChecked ? "hls" : "ts").apply();
                    // Without a player, only the saved preference changes.
                    if (v.player != null) {
                        v.restartStream("stream-format-toggle");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
