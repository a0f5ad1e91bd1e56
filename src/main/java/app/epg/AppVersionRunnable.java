/*
 * Runs one of four follow-up steps on an AppVersionFragment, picked by the action code given at
 * construction. Each step touches only the fragment's own views and flags, so it is meant to be
 * posted to the main thread. Actions 0 and 2 report a version error, action 1 resets the download
 * state, and any other value ends an update check.
 */
package app.epg;

import android.content.Context;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppVersionFragment;

public final class AppVersionRunnable implements Runnable {
    public final int action;
    public final AppVersionFragment fragment;

    public AppVersionRunnable(AppVersionFragment appVersionFragment, int i) {
        this.action = i;
        this.fragment = appVersionFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cases 0 and 2 do the same thing: both put the error text in the status view and show it
        // again as a short toast.
        switch (this.action) {
            case 0:
                AppVersionFragment appVersionFragment = this.fragment;
                appVersionFragment.updateStatusView.setText(appVersionFragment.getString(R.string.app_version_error));
                Context context = appVersionFragment.getContext();
                // getContext() is null once the fragment is detached, so the toast is skipped then
                // but the status text is still set.
                if (context != null) {
                    Toast.makeText(context, R.string.app_version_error, 0).show();
                }
                break;
            case 1:
                AppVersionFragment appVersionFragment2 = this.fragment;
                // Clearing isDownloading here lets the default case reset the progress bar later,
                // and re-enabling the button allows another download.
                appVersionFragment2.isDownloading = false;
                appVersionFragment2.downloadApkButton.setEnabled(true);
                appVersionFragment2.updateProgress(0, false, false);
                break;
            case 2:
                AppVersionFragment appVersionFragment3 = this.fragment;
                appVersionFragment3.updateStatusView.setText(appVersionFragment3.getString(R.string.app_version_error));
                Context context2 = appVersionFragment3.getContext();
                if (context2 != null) {
                    Toast.makeText(context2, R.string.app_version_error, 0).show();
                }
                break;
            default:
                AppVersionFragment appVersionFragment4 = this.fragment;
                appVersionFragment4.checkUpdatesButton.setEnabled(true);
                // The progress bar is cleared only when no download is running, so ending an
                // update check never hides a download's progress.
                if (!appVersionFragment4.isDownloading) {
                    appVersionFragment4.updateProgress(0, false, false);
                    break;
                }
                break;
        }
    }
}
