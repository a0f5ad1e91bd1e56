/*
 * Shows the installed app version next to the latest versions found on the Google Play listing and
 * in a GitHub repository's latest release, and can download a release APK and pass it to the
 * system installer. onCreateView reads the installed version and gives each of four buttons an
 * AppVersionClickListener with a distinct index from 0 to 3. fetchUpdateInfo and downloadApk do
 * blocking network I/O, so they have to run off the main thread, while updateProgress, setStatus
 * and installApk touch views and need the UI thread. downloadApk reports its percentage through
 * runOnUiThread. installApk starts the installer only when the APK's package name and signing
 * certificates match the running app.
 */
package com.albevo.wave_iptv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;

import app.epg.AppVersionClickListener;
import app.epg.AppVersionInfo;
import app.epg.Pair2;
import app.epg.VersionNumber;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionFragment extends Fragment {

    private static final String GITHUB_API_URL = "https://api.github.com/repos/";
    private static final String GOOGLE_PLAY_BASE = "https://play.google.com/store/apps/details?id=";
    private static final String TAG = "AppVersionFragment";

    /**
     * One worker thread, so background jobs submitted here run one after another in submission
     * order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * When false, onCreateView hides the GitHub row and the download and install-settings buttons,
     * and fetchUpdateInfo makes no GitHub request.
     */
    public final boolean githubEnabled = true;

    /**
     * Starts as 0.0.0 and is replaced in onCreateView by the parsed installed version name.
     */
    public VersionNumber currentVersion = new VersionNumber(new int[]{0, 0, 0});
    public String currentVersionName = "";
    public AppVersionInfo updateInfo;
    public File apkFile;

    public TextView currentVersionView;
    public TextView playStoreVersionView;
    public TextView githubVersionView;
    public TextView updateStatusView;
    public ProgressBar progressBar;
    public Button checkUpdatesButton;
    public Button playStoreButton;
    public Button downloadApkButton;
    public Button openInstallSettingsButton;

    /**
     * Declared volatile so that a change made on one thread is visible on the other threads that
     * read these flags.
     */
    public volatile boolean isChecking = false;
    public volatile boolean isDownloading = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_version, container, false);

        currentVersionView = view.findViewById(R.id.tvCurrentVersion);
        playStoreVersionView = view.findViewById(R.id.tvPlayStoreVersion);
        githubVersionView = view.findViewById(R.id.tvGithubVersion);
        updateStatusView = view.findViewById(R.id.tvUpdateStatus);
        progressBar = view.findViewById(R.id.progressUpdate);
        checkUpdatesButton = view.findViewById(R.id.btnCheckUpdates);
        playStoreButton = view.findViewById(R.id.btnPlayStore);
        downloadApkButton = view.findViewById(R.id.btnDownloadApk);
        openInstallSettingsButton = view.findViewById(R.id.btnOpenInstallSettings);

        // Hiding happens before any text is set, so a disabled GitHub source never shows a
        // placeholder.
        if (!githubEnabled) {
            githubVersionView.setVisibility(View.GONE);
            downloadApkButton.setVisibility(View.GONE);
            openInstallSettingsButton.setVisibility(View.GONE);
        }

        Context context = getContext();
        // The "unknown" label doubles as the fallback name when the context is missing or the
        // package lookup fails.
        String versionName = getString(R.string.app_version_latest_unknown);
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // A null versionName keeps the unknown label as the name but still passes it to
                // VersionNumber.parse, unlike the failure branches, which set 0.0.0 directly.
                versionName = packageInfo.versionName != null ? packageInfo.versionName : versionName;
                currentVersionName = versionName;
                currentVersion = VersionNumber.parse(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                currentVersionName = versionName;
                currentVersion = new VersionNumber(new int[]{0, 0, 0});
            }
        } else {
            currentVersionName = versionName;
            currentVersion = new VersionNumber(new int[]{0, 0, 0});
        }

        currentVersionView.setText(getString(R.string.app_version_current, currentVersionName));
        String unknownVersion = getString(R.string.app_version_latest_unknown);
        // Both sources start as "unknown" until a check fills them in.
        playStoreVersionView.setText(getString(R.string.app_version_source_play_store, unknownVersion));
        if (githubEnabled) {
            githubVersionView.setText(getString(R.string.app_version_source_github, unknownVersion));
        }
        updateStatusView.setText("");

        // The integer picks the action: 0 for the check button, 1 for the store button, 2 for
        // download and 3 for install settings.
        checkUpdatesButton.setOnClickListener(new AppVersionClickListener(this, 0));
        playStoreButton.setOnClickListener(new AppVersionClickListener(this, 1));
        downloadApkButton.setOnClickListener(new AppVersionClickListener(this, 2));
        openInstallSettingsButton.setOnClickListener(new AppVersionClickListener(this, 3));

        return view;
    }

    /**
     * Play Store lookup errors are logged and turn into null fields, but IOException and
     * JSONException from the GitHub request propagate to the caller. Play is queried only when the
     * store package is present on the device.
     */
    public final AppVersionInfo fetchUpdateInfo(Context context) throws IOException, JSONException {
        boolean playStoreInstalled = isPlayStoreInstalled(context);
        String playStoreVersionName = null;
        VersionNumber playStoreVersion = null;
        if (playStoreInstalled) {
            try {
                playStoreVersionName = fetchPlayStoreVersion(context.getPackageName());
                playStoreVersion = VersionNumber.parse(playStoreVersionName);
            } catch (Exception ex) {
                Log.w(TAG, "Impossible de récupérer la version Play Store", ex);
                playStoreVersionName = null;
                playStoreVersion = null;
            }
        }

        String githubTag = null;
        VersionNumber githubVersion = null;
        Pair2 githubInfo = null;

        if (githubEnabled) {
            String githubRepo = context.getString(R.string.app_version_github_repo);
            // An empty repo resource skips the request, leaving githubInfo null, so the tag,
            // version and download URL all come out null.
            if (!TextUtils.isEmpty(githubRepo)) {
                githubInfo = fetchGithubInfo(githubRepo);
            }
            githubTag = githubInfo != null ? githubInfo.first : null;
            // The tag is already normalized by fetchGithubInfo; it can still be empty when the
            // release JSON has neither a name nor a tag_name.
            githubVersion = githubInfo != null ? VersionNumber.parse(githubInfo.first) : null;
        }

        return new AppVersionInfo(
            playStoreInstalled,
            playStoreVersionName,
            playStoreVersion,
            githubTag,
            githubVersion,
            githubInfo != null ? githubInfo.second : null
        );
    }

    /**
     * Streams the APK into the app's external Downloads folder, or internal files when external
     * storage is unavailable, and posts progress to the UI. A 3xx answer that reaches this code is
     * handled by calling the method again with the Location header, keeping the same version for
     * the file name.
     */
    public final File downloadApk(Context context, String downloadUrl, String version) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setRequestProperty("User-Agent", "WaveIPTV-Updater");
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);

        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        // Any run of characters outside letters, digits, dot, underscore and hyphen becomes one
        // underscore, e.g. "1.2 beta/3" gives "wave-iptv-1.2_beta_3.apk".
        String safeVersion = version.replaceAll("[^0-9A-Za-z._-]+", "_");
        String filename = String.format(Locale.US, "wave-iptv-%s.apk", safeVersion);
        File outputFile = new File(dir, filename);

        // The old file is deleted before the HTTP status is checked, so a failed request leaves no
        // APK with that name.
        if (outputFile.exists() && !outputFile.delete()) {
            Log.w(TAG, "Impossible de supprimer l'APK existant, écrasement prévu");
        }

        // getResponseCode sends the request; the connection settings above must be in place before
        // this call.
        int responseCode = connection.getResponseCode();
        if (responseCode >= 300 && responseCode < 400) {
            String newLocation = connection.getHeaderField("Location");
            connection.disconnect();
            if (TextUtils.isEmpty(newLocation)) {
                throw new IllegalStateException("Redirection GitHub invalide");
            }
            return downloadApk(context, newLocation, version);
        }
        if (responseCode >= 400) {
            connection.disconnect();
            throw new IllegalStateException("Téléchargement refusé, code HTTP " + responseCode);
        }

        // getContentLength returns -1 when the server sends no length, and then the loop writes
        // data without reporting progress.
        int contentLength = connection.getContentLength();
        try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
             OutputStream outputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            long totalBytesRead = 0;
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                if (contentLength > 0) {
                    // The multiplication is done in long to avoid int overflow on large files;
                    // e.g. 500000 of 2000000 bytes gives 25. The cap at 100 covers a body longer
                    // than the announced length.
                    int percent = (int) (totalBytesRead * 100L / contentLength);
                    percent = Math.min(percent, 100);
                    int finalPercent = percent;
                    // requireActivity throws once the fragment is detached, so progress is posted
                    // only while it is added.
                    if (isAdded()) {
                        requireActivity().runOnUiThread(() -> updateProgress(finalPercent, true, false));
                    }
                }
            }
            outputStream.flush();
        } finally {
            connection.disconnect();
        }
        return outputFile;
    }

    /**
     * Does nothing without a file or an attached context. Missing install permission or a
     * signature mismatch is shown as a status message instead of an install.
     */
    public final void installApk(File apkFile) {
        if (apkFile == null || getContext() == null) {
            return;
        }
        Context context = requireContext();
        PackageManager packageManager = context.getPackageManager();
        // Without the user's permission to install unknown apps, the install-settings button is
        // revealed so the user can grant it and try again.
        if (!packageManager.canRequestPackageInstalls()) {
            setStatus(getString(R.string.app_version_install_permission));
            openInstallSettingsButton.setVisibility(View.VISIBLE);
            return;
        }
        if (!isSignedLikeInstalledApp(context, apkFile)) {
            setStatus(getString(R.string.app_version_error));
            return;
        }
        // The authority must equal the one declared for the app's FileProvider in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        String authority = context.getPackageName() + ".fileprovider";
        // The content URI names the file under the most specific root the provider's paths declare.
        Uri fileUri = FileProvider.getUriForFile(context, authority, apkFile);

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setData(fileUri);
        // The read grant lets the installer open the content URI, and NEW_TASK starts it as its
        // own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Context c = getContext();
            if (c != null) {
                android.widget.Toast.makeText(c, R.string.app_version_error, android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns an empty array instead of null when no signing data is present. On Android P and
     * later, asking for history with a single signer returns the rotation lineage rather than only
     * the current certificate.
     */
    private static Signature[] signersOf(PackageInfo info, boolean withHistory) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (info.signingInfo == null) {
                return new Signature[0];
            }
            if (withHistory && !info.signingInfo.hasMultipleSigners()) {
                return info.signingInfo.getSigningCertificateHistory();
            }
            return info.signingInfo.getApkContentsSigners();
        }
        return info.signatures != null ? info.signatures : new Signature[0];
    }

    /**
     * The downloaded archive must declare this app's package name and carry every signer of the
     * installed app. The archive's signer history counts, so an APK signed with a rotated key
     * whose lineage includes the installed certificate passes.
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedLikeInstalledApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), flags);
        // A null result means the file could not be parsed as a package.
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed;
        try {
            installed = pm.getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Signature[] required = signersOf(installed, false);
        Set<Signature> available = new HashSet<>(Arrays.asList(signersOf(archive, true)));
        // The length check makes an installed app without readable signers fail the match; an
        // empty required set would otherwise always be contained.
        return required.length > 0 && available.containsAll(Arrays.asList(required));
    }

    /**
     * Store presence is detected by asking PackageManager for the Play Store package; a lookup
     * failure means absent.
     */
    private boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scrapes the public store page for the package and returns the normalized version string, or
     * null when neither pattern matches. The page's lines are joined without separators into one
     * string before matching.
     */
    public static String fetchPlayStoreVersion(String packageName) throws IOException {
        String playUrl = GOOGLE_PLAY_BASE + packageName + "&hl=en&gl=US";
        HttpURLConnection connection = (HttpURLConnection) new URL(playUrl).openConnection();
        connection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Mobile Safari/537.36");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, java.nio.charset.StandardCharsets.UTF_8))) {
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String content = buffer.toString();

            // The first pattern matches a softwareVersion attribute followed by content="..."; the
            // second matches a JSON-style "softwareVersion": "..." pair.
            Matcher matcher = Pattern.compile("softwareVersion\"\\s*content=\"([^\"]+)\"").matcher(content);
            if (matcher.find()) {
                return normalizeVersion(matcher.group(1));
            }
            matcher = Pattern.compile("softwareVersion\"\\s*:\\s*\"([^\"]+)\"").matcher(content);
            if (matcher.find()) {
                return normalizeVersion(matcher.group(1));
            }
        } finally {
            connection.disconnect();
        }
        return null;
    }

    /**
     * Reads the repository's latest release and returns its normalized version label and the first
     * asset URL that looks like an APK, or null for the URL when none does.
     */
    private Pair2 fetchGithubInfo(String githubRepo) throws IOException, JSONException {
        String url = GITHUB_API_URL + githubRepo + "/releases/latest";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", "application/vnd.github+json");
        connection.setRequestProperty("User-Agent", "WaveIPTV-UpdateChecker");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, java.nio.charset.StandardCharsets.UTF_8))) {
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            JSONObject json = new JSONObject(buffer.toString());
            String tag = json.optString("tag_name");
            String name = json.optString("name");
            // A non-empty release name takes precedence over tag_name as the version label.
            if (!TextUtils.isEmpty(name)) {
                tag = name;
            }
            if (!TextUtils.isEmpty(tag)) {
                tag = normalizeVersion(tag);
            }

            String downloadUrl = null;
            org.json.JSONArray assets = json.optJSONArray("assets");
            if (assets != null) {
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject asset = assets.optJSONObject(i);
                    if (asset == null) {
                        continue;
                    }
                    String assetUrl = asset.optString("browser_download_url");
                    String contentType = asset.optString("content_type");
                    if (TextUtils.isEmpty(assetUrl)) {
                        continue;
                    }
                    // An asset qualifies by a .apk suffix or by the Android package MIME type,
                    // whichever matches first in array order.
                    if (assetUrl.endsWith(".apk")
                            || "application/vnd.android.package-archive".equalsIgnoreCase(contentType)) {
                        downloadUrl = assetUrl;
                        break;
                    }
                }
            }
            return new Pair2(tag, downloadUrl);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Removes the words "Version"/"version" and every v or V character, then trims. For example,
     * "Version 2.1" gives "2.1" and "v1.4.0" gives "1.4.0". Null or empty input is returned
     * unchanged.
     */
    public static String normalizeVersion(String rawVersion) {
        if (TextUtils.isEmpty(rawVersion)) {
            return rawVersion;
        }
        String cleaned = rawVersion
                .replace("Version", "")
                .replace("version", "")
                .replace("v.", "")
                .replace("V.", "")
                .replace("v", "")
                .replace("V", "");
        return cleaned.trim();
    }

    /**
     * Must run on the UI thread because it touches the progress bar. Indeterminate mode resets the
     * value to 0 so a later determinate update starts from empty.
     */
    public final void updateProgress(int progress, boolean visible, boolean indeterminate) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressBar.setProgress(progress);
        } else {
            progressBar.setProgress(0);
        }
    }

    public final void setStatus(String message) {
        updateStatusView.setText(message);
    }
}
