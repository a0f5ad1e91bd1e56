/*
 * Panel switches for the connection slide, run as posted Runnables. Mode 1 reveals the Xtream form
 * and mode 2 the URL form, each by hiding the other panels and fading the chosen one in. Mode 3
 * and the default branch each hide one form and then call showQrCodeView. Mode 0 does nothing.
 */
package app.onboarding;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

public final class ConnectionMenuVisibilityRunnable implements Runnable {
    public final int mode;
    public final ConnectionMenuSlideFragment fragment;

    public ConnectionMenuVisibilityRunnable(ConnectionMenuSlideFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                return;
            case 1:
                ConnectionMenuSlideFragment fragment = this.fragment;
                // Visibility 8 is View.GONE and 0 is View.VISIBLE; the other panels are hidden
                // first so only one panel shows.
                fragment.qrCodeView.setVisibility(8);
                fragment.urlInputView.setVisibility(8);
                fragment.xtreamInputView.setVisibility(0);
                // Alpha is reset to 0 before the 300 ms fade, so the form fades in each time it is
                // shown, even when it is already opaque.
                fragment.xtreamInputView.setAlpha(0.0F);
                fragment.xtreamInputView.animate().alpha(1.0F).setDuration(300L).start();
                return;
            case 2:
                fragment = this.fragment;
                fragment.qrCodeView.setVisibility(8);
                fragment.xtreamInputView.setVisibility(8);
                fragment.urlInputView.setVisibility(0);
                fragment.urlInputView.setAlpha(0.0F);
                fragment.urlInputView.animate().alpha(1.0F).setDuration(300L).start();
                return;
            case 3:
                fragment = this.fragment;
                fragment.urlInputView.setVisibility(8);
                // Only the URL form is hidden here; showQrCodeView is left to bring back the QR
                // panel.
                fragment.showQrCodeView();
                return;
            default:
                fragment = this.fragment;
                fragment.xtreamInputView.setVisibility(8);
                fragment.showQrCodeView();
                return;
        }
    }
}
