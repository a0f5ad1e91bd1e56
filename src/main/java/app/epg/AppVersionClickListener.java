/*
 * Handles clicks on the app-version screen, with the action picked by mode: 0 starts an update
 * check, 1 opens the store listing, 2 installs an already downloaded APK or starts a download, and
 * any other value opens the unknown-sources settings page. Every branch first checks that the
 * fragment still has a Context, so a click after detach does nothing. The update check and the
 * download run as tasks on the fragment's executor. This listener only sets the fragment's
 * isChecking or isDownloading flag, disables the button and shows the first status; it never
 * clears those flags itself.
 */
package app.epg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppVersionFragment;

import java.io.File;

/**
 * Listener de clic sur les boutons de l'écran de version
 * (vérification des mises à jour, store, téléchargement, sources inconnues).
 */
public final class AppVersionClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick; only 0, 1 and 2 have their own actions, and every other value
     * falls through to the settings branch.
     */
    public final int mode;
    public final AppVersionFragment fragment;

    public AppVersionClickListener(AppVersionFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                AppVersionFragment fragmentObj = fragment;
                // isChecking blocks a second check while one is running; the flag is set here and
                // never reset in this class.
                if (!fragmentObj.isChecking && fragmentObj.getContext() != null) {
                    fragmentObj.isChecking = true;
                    fragmentObj.checkUpdatesButton.setEnabled(false);
                    fragmentObj.setStatus(fragmentObj.getString(R.string.app_version_checking));
                    // Progress is reset for the check only when no download is running, so the
                    // download's progress bar is not overwritten.
                    if (!fragmentObj.isDownloading) {
                        fragmentObj.updateProgress(0, true, true);
                    }
                    // requireContext cannot throw here, because getContext() was checked as
                    // non-null just above on the same call.
                    Context appContext = fragmentObj.requireContext().getApplicationContext();
                    fragmentObj.executor.submit(new androidx.activity.DispatchRunnable2(fragmentObj, appContext, 29));
                }
                return;
            }
            case 1: {
                Fragment fragmentObj = fragment;
                if (fragmentObj.getContext() != null) {
                    String packageName = fragmentObj.requireContext().getPackageName();
                    // The market URI is tied to the store app by setPackage; if that app is
                    // missing, startActivity throws ActivityNotFoundException and the https store
                    // page is tried next.
                    Uri marketUri = Uri.parse("market://details?id=" + packageName);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    marketIntent.setPackage("com.android.vending");
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        fragmentObj.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            fragmentObj.startActivity(webIntent);
                        } catch (ActivityNotFoundException ex) {
                            // The toast is shown only when the fragment is still attached; if
                            // neither the store app nor a browser can open the page, the user sees
                            // an error message.
                            Context currentContext = fragmentObj.getContext();
                            if (currentContext != null) {
                                Toast.makeText(currentContext, R.string.app_version_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                AppVersionFragment fragmentObj = fragment;
                // The click is ignored if the fragment is detached, if GitHub downloads are
                // disabled, or if a download is already in progress.
                if (fragmentObj.getContext() == null || !fragmentObj.githubEnabled || fragmentObj.isDownloading) {
                    return;
                }
                AppVersionInfo currentInfo = fragmentObj.updateInfo;
                // Without update info or a release URL there is nothing to download, so only an
                // error toast is shown.
                if (currentInfo == null || TextUtils.isEmpty(currentInfo.githubReleaseUrl)) {
                    Context currentContext = fragmentObj.getContext();
                    if (currentContext != null) {
                        Toast.makeText(currentContext, R.string.app_version_error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                File apk = fragmentObj.apkFile;
                // An APK file from an earlier download that still exists on disk is installed
                // directly instead of being downloaded again.
                if (apk != null && apk.exists()) {
                    fragmentObj.installApk(fragmentObj.apkFile);
                    return;
                }
                // The flag and the disabled button are set before the task is submitted, so a fast
                // second click stops at the isDownloading check above.
                fragmentObj.isDownloading = true;
                fragmentObj.downloadApkButton.setEnabled(false);
                fragmentObj.setStatus(fragmentObj.getString(R.string.app_version_download_progress, 0));
                fragmentObj.updateProgress(0, true, false);
                Context appContext = fragmentObj.requireContext().getApplicationContext();
                AppVersionInfo info = fragmentObj.updateInfo;
                String downloadUrl = info.githubReleaseUrl;
                // The version label falls back to "latest" when the release has no version name;
                // for example, an empty githubVersionName gives "latest".
                String version = TextUtils.isEmpty(info.githubVersionName) ? "latest" : fragmentObj.updateInfo.githubVersionName;
                fragmentObj.executor.submit(new androidx.media3.exoplayer.audio.FourSlotRunnable(3, fragmentObj, appContext, downloadUrl, version));
                return;
            }
            default: {
                Fragment fragmentObj = fragment;
                if (fragmentObj.getContext() != null) {
                    String packageName = fragmentObj.requireContext().getPackageName();
                    // The "package:" URI limits the unknown-sources settings screen to this app's
                    // own entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + packageName));
                    fragmentObj.startActivity(intent);
                }
                return;
            }
        }
    }
}
