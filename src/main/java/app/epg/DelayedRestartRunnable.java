/*
 * Runnable for PreferencesFragment whose kind picks one of two jobs: 0 refreshes the premium
 * badges, and any other value relaunches the app through its own launch intent and then ends the
 * process.
 */
package app.epg;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.PreferencesFragment;

public final class DelayedRestartRunnable implements Runnable {
    public final PreferencesFragment fragment;
    public final int kind;

    public DelayedRestartRunnable(PreferencesFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.refreshPremiumBadges();
                return;
            default:
                Fragment fragment = this.fragment;
                // Skips the restart when the fragment is detached, since requireContext would
                // throw there.
                if (!fragment.isAdded() || fragment.getActivity() == null) {
                    return;
                }
                Intent launchIntentForPackage = fragment.requireContext().getPackageManager().getLaunchIntentForPackage(fragment.requireContext().getPackageName());
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(335544320);
                    fragment.startActivity(launchIntentForPackage);
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().finish();
                    }
                    // The launch request is sent and the activity finished before System.exit ends
                    // the process. When the package has no launch intent, nothing happens.
                    System.exit(0);
                    return;
                }
                return;
        }
    }
}
