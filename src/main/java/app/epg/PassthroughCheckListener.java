/*
 * Reacts to a switch on the TV player screen. Kind 0 enables or disables an option tied to the
 * given text view. Any other kind only rewrites the text view to the audio passthrough enabled or
 * disabled status string.
 */
package app.epg;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PassthroughCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final VideoPlayerActivity_TV activity;

    public final TextView textView;

    public final int kind;

    public PassthroughCheckListener(VideoPlayerActivity_TV activity, TextView textView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        TextView textView = this.textView;
        VideoPlayerActivity_TV activity = this.activity;
        switch (kind) {
            case 0:
                if (isChecked) {
                    activity.enableOption(textView);
                } else {
                    // Disabling passes the activity's current option, read at the moment the
                    // switch changes.
                    activity.disableOption(textView, activity.currentOption());
                }
                break;
            default:
                textView.setText(isChecked ? activity.getString(R.string.audio_passthrough_status_enabled)
                        : activity.getString(R.string.audio_passthrough_status_disabled));
        }
    }
}
