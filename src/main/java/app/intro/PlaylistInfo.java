package app.intro;

/**
 * What the intro hands to a playlist load: name, type ("id" for Xtream, "M3U"), playlist URL,
 * Xtream server and credentials (null for M3U), EPG URL, and the user to attach it to (-1 for the
 * current one).
 */
public final class PlaylistInfo {
    public final String name;
    public final String type;
    public final String url;
    public final String serverUrl;
    public final String username;
    public final String password;
    public final String epgUrl;
    public long targetUserId = -1L;

    public PlaylistInfo(String name, String type, String url, String serverUrl, String username,
                        String password, String epgUrl) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.epgUrl = epgUrl;
    }
}
