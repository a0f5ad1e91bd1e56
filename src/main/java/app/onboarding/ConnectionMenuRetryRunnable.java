/*
 * Deferred work for the QR-code pairing flow. The fragment is read from the holder's payload each
 * time the task runs, not captured when it is built. Mode 0 restarts listening on the fragment,
 * and any other mode updates the QR status text with the fragment's retry counter.
 */
package app.onboarding;

import android.util.Log;
import android.widget.TextView;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.epg.ChannelHistoryManager;

public final class ConnectionMenuRetryRunnable implements Runnable {
    public final int mode;
    public final ChannelHistoryManager holder;

    public ConnectionMenuRetryRunnable(ChannelHistoryManager holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Log.d("ConnectionMenuSlideFragment", "[QR CODE] Executing Firebase retry...");
                ConnectionMenuSlideFragment fragment = (ConnectionMenuSlideFragment) holder.payload;
                // stopListening runs before startListening, so the retry restarts the listener
                // instead of only starting another one.
                fragment.stopListening();
                fragment.startListening();
                return;
            default:
                fragment = (ConnectionMenuSlideFragment) holder.payload;
                TextView statusText = fragment.qrStatusText;
                // The status view may be null when the fragment's view is not bound; for example,
                // qrMode 2 shows "Reconnexion... (2/3)".
                if (statusText != null) {
                    statusText.setText("Reconnexion... (" + fragment.qrMode + "/3)");
                }
        }
    }
}
