/*
 * Reacts to focus landing on one of the three connection method cards, so D-pad navigation selects
 * a method the same way a tap does. Mode 0 serves the QR card, mode 1 the Xtream card and any
 * other mode the URL card. When a card gains focus, the listener logs the choice, shows the
 * matching panel and restyles all three cards.
 */
package app.onboarding;

import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

public final class ConnectionMenuFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final ConnectionMenuSlideFragment fragment;

    public ConnectionMenuFocusListener(ConnectionMenuSlideFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                ConnectionMenuSlideFragment fragment = this.fragment;
                if (hasFocus) {
                    fragment.analyticsManager.logConnectionSelected("qr");
                    fragment.selectQrMethod();
                    // All three cards are restyled on every focus gain so that only the focused
                    // card carries the highlight; the third argument is always false here.
                    fragment.styleMethodCard(fragment.qrMethodCard, true, false);
                    fragment.styleMethodCard(fragment.idMethodCard, false, false);
                    fragment.styleMethodCard(fragment.urlMethodCard, false, false);
                } else {
                    // Losing focus changes nothing, so the highlight moves only when another card
                    // gains focus.
                    fragment.getClass();
                }
                return;
            case 1:
                fragment = this.fragment;
                if (hasFocus) {
                    fragment.analyticsManager.logConnectionSelected("xtream");
                    fragment.showXtreamInput();
                    fragment.styleMethodCard(fragment.qrMethodCard, false, false);
                    fragment.styleMethodCard(fragment.idMethodCard, true, false);
                    fragment.styleMethodCard(fragment.urlMethodCard, false, false);
                } else {
                    fragment.getClass();
                }
                return;
            default:
                fragment = this.fragment;
                if (hasFocus) {
                    fragment.analyticsManager.logConnectionSelected("url");
                    fragment.showUrlInput();
                    fragment.styleMethodCard(fragment.qrMethodCard, false, false);
                    fragment.styleMethodCard(fragment.idMethodCard, false, false);
                    fragment.styleMethodCard(fragment.urlMethodCard, true, false);
                } else {
                    fragment.getClass();
                }
                return;
        }
    }
}
