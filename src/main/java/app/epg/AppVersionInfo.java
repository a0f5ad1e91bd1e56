package app.epg;

/**
 * What the version screen learnt about newer builds: whether the Play Store is there and the
 * version it offers, and the latest GitHub release (its tag, version and APK download URL). A
 * source that was not asked or did not answer leaves its fields null.
 */
public final class AppVersionInfo {
    public final boolean isPlayStoreAvailable;
    public final String versionName;
    public final VersionNumber versionNumber;
    public final String githubVersionName;
    public final VersionNumber githubVersionNumber;
    public final String githubReleaseUrl;

    public AppVersionInfo(boolean isPlayStoreAvailable, String versionName, VersionNumber versionNumber,
                          String githubVersionName, VersionNumber githubVersionNumber, String githubReleaseUrl) {
        this.isPlayStoreAvailable = isPlayStoreAvailable;
        this.versionName = versionName;
        this.versionNumber = versionNumber;
        this.githubVersionName = githubVersionName;
        this.githubVersionNumber = githubVersionNumber;
        this.githubReleaseUrl = githubReleaseUrl;
    }
}
