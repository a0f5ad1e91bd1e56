/*
 * Counts down a pairing code's lifetime in one-second steps. It writes the remaining time to the
 * fragment's countdown view, and shows an expired message when the time ends.
 */
package app.cloudsync2;

import android.os.CountDownTimer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import java.util.Locale;

public final class PairingCodeTimer extends CountDownTimer {

    public final CloudSyncFragment fragment;

    public PairingCodeTimer(CloudSyncFragment fragment, long millis) {
        super(millis, 1000L);
        this.fragment = fragment;
    }

    @Override
    public final void onFinish() {
        fragment.codeCountdownView.setText(R.string.cloud_sync_code_expired);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        fragment.codeCountdownView.setVisibility(0);
        // Whole seconds, with minutes not capped at 59: 125 000 ms gives 125 s, shown as 02:05,
        // and 3 600 000 ms shows 60:00.
        long totalSeconds = millisUntilFinished / 1000L;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        String countdownKey =
                fragment.getString(
                        R.string.cloud_sync_expires_in, String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
        fragment.codeCountdownView.setText(countdownKey);
    }
}
