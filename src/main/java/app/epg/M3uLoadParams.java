package app.epg;

/**
 * Paramètres d'un chargement de playlist (PlaylistLoadTask2): nom affiché, type ("id" ou "M3U"),
 * URL à charger, et pour le type id le serveur et les identifiants. targetUserId vaut -1 quand la
 * playlist est chargée pour l'utilisateur actif de la session.
 */
public final class M3uLoadParams {
    public final String name;
    public final String type;
    public final String url;
    public final String serverUrl;
    public final String username;
    public final String password;
    public long targetUserId = -1L;

    public M3uLoadParams(String name, String type, String url, String serverUrl, String username, String password) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }
}
