/*
 * Runs one of several focus and navigation steps on M3ULoadingActivity, picked by the action code,
 * and is usually posted so it runs after a layout pass. Most steps move focus to the selected tab,
 * the stop button, or the input of whichever connection page is shown. One step reports that the
 * active playlist is missing and closes the screen. The default step also restores and focuses the
 * QR page's load button, and draws a QR code only for premium users whose explanation card is
 * hidden.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;

import app.session.SubscriptionManager;

public final class M3ULoadingRunnable implements Runnable {
    public final int action;
    public final M3ULoadingActivity activity;

    public M3ULoadingRunnable(M3ULoadingActivity m3ULoadingActivity, int i) {
        this.action = i;
        this.activity = m3ULoadingActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        M3ULoadingActivity m3ULoadingActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = M3ULoadingActivity.INITIAL_VALUE;
                m3ULoadingActivity.focusSelectedTab();
                return;
            case 1:
                int i2 = M3ULoadingActivity.INITIAL_VALUE;
                m3ULoadingActivity.focusSelectedTab();
                return;
            case 2:
                int i3 = M3ULoadingActivity.INITIAL_VALUE;
                // Duration 1 is Toast.LENGTH_LONG. The activity then finishes, since without an
                // active playlist there is nothing to load.
                Toast.makeText(m3ULoadingActivity, m3ULoadingActivity.getString(R.string.toast_erreur_playlist_active_introuvable), 1).show();
                m3ULoadingActivity.finish();
                return;
            case 3:
                Fragment fragment = m3ULoadingActivity.idFragment;
                // While the id form is not attached, focus goes to the first tab's own view
                // instead.
                if (fragment == null || !fragment.isAdded()) {
                    com.google.android.material.tabs.TabLayout.Tab tab = m3ULoadingActivity.tabLayout.getTabAt(0);
                    View view = null;
                    if (tab != null) {
                        // The TabLayout's first child is the strip holding one view per tab. The
                        // tab position is checked against its child count before indexing, so a
                        // strip not laid out yet gives no focus rather than an error.
                        ViewGroup viewGroup = (ViewGroup) m3ULoadingActivity.tabLayout.getChildAt(0);
                        if (viewGroup != null && tab.getPosition() < viewGroup.getChildCount()) {
                            view = viewGroup.getChildAt(tab.getPosition());
                        }
                    }
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                IdFragment idFragment = m3ULoadingActivity.idFragment;
                idFragment.requestUrlFocus();
                return;
            case 4:
                m3ULoadingActivity.stopButton.requestFocus();
                return;
            case 5:
                m3ULoadingActivity.stopButton.requestFocus();
                return;
            case 6:
                m3ULoadingActivity.stopButton.requestFocus();
                return;
            default:
                // The shown page picks the target: 0 is the QR page, 1 the id form, 2 the
                // direct-URL form.
                int currentItem = m3ULoadingActivity.viewPager.getCurrentItem();
                if (currentItem == 0) {
                    QRConnectionFragment qRConnectionFragment = m3ULoadingActivity.qrFragment;
                    if (qRConnectionFragment != null) {
                        if (qRConnectionFragment.getActivity() != null) {
                            // The load button is looked up through the hosting activity, so
                            // nothing happens if the fragment is detached.
                            View findViewById = qRConnectionFragment.getActivity().findViewById(R.id.btnLoad);
                            if (findViewById != null) {
                                findViewById.setVisibility(0);
                                findViewById.setEnabled(true);
                                // The button is made visible, enabled and fully opaque, undoing
                                // any hidden or dimmed state, before it takes focus.
                                findViewById.setAlpha(1.0f);
                                findViewById.requestFocus();
                            }
                        }
                        Context context = qRConnectionFragment.getContext();
                        boolean z = false;
                        // Any error from the subscription lookup counts as not premium, so no QR
                        // code is drawn.
                        try {
                            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(context);
                            if (subscriptionManager != null) {
                                z = subscriptionManager.isPremiumActive();
                            }
                        } catch (Exception e) {
                        }
                        // 8 is GONE: the QR code is drawn only for a premium user whose
                        // explanation card is hidden.
                        if (z && qRConnectionFragment.explanationCard.getVisibility() == 8) {
                            qRConnectionFragment.generateQrCode();
                            return;
                        }
                        return;
                    }
                }
                // Reached also when page 0 is shown but the QR fragment is null; the checks below
                // then match nothing.
                if (currentItem == 1) {
                    IdFragment idFragment2 = m3ULoadingActivity.idFragment;
                    if (idFragment2 != null) {
                        idFragment2.requestUrlFocus();
                    }
                }
                if (currentItem == 2) {
                    DirectUrlFragment directUrlFragment = m3ULoadingActivity.directUrlFragment;
                    if (directUrlFragment != null) {
                        directUrlFragment.requestEditTextFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
