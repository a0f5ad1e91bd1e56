/*
 * Runs one of two session operations for SessionManager2, chosen by kind, as a Supplier call. Kind
 * 0 checks the user/playlist pair stored in preferences and returns a Boolean. If that pair fails,
 * it tries in turn the last active user with its active playlist, that user's first playlist, and
 * then the first user who owns any playlist, and it writes the result back through the owner's
 * internal setters. Any other kind activates the first user that has a playlist, or else the first
 * playlist whose owner still exists, and returns a LoadResult with flags describing what it found.
 * Both operations read and write the owner's database directly.
 */
package app.session;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.function.Supplier;

/**
 * Opérations de session exécutées sous forme de Supplier.
 * 0 : valide ou répare la session active, autre : tente de récupérer une session.
 */
public final class SessionTask implements Supplier {

    public final int kind;
    public final SessionManager2 owner;

    /**
     * Constructeur.
     * @param owner L'instance du SessionManager2.
     * @param kind Le type d'opération à exécuter (0: Initialisation, autre: Récupération).
     */
    public SessionTask(SessionManager2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Exécute l'opération de session.
     * @return Un Boolean (cas 0) ou un LoadResult (autre cas).
     */
    @Override
    public Object get() {

        switch (this.kind) {
            case 0:
                // Valide la session enregistrée dans les préférences, sinon en cherche une autre.
                // Retourne true si une paire User/Playlist valide est définie, sinon false.

                final long currentUserIdFromPrefs = owner.prefs.getLong("activeUserId", -1L);
                // -1 is the default when a key is absent and means "no selection" everywhere in
                // this method.
                final long currentPlaylistIdFromPrefs = owner.prefs.getLong("activePlaylistId", -1L);
                Log.d(
                        "SessionManager",
                        "initializeAndEnsureValidSession: Etat actuel (Prefs) -> User: "
                                + currentUserIdFromPrefs + ", Playlist: " + currentPlaylistIdFromPrefs
                );

                // Variables qui déterminent la session retenue
                long userToKeep = -1L;
                // Both ids start at -1, so if every strategy fails, the update below writes -1 to
                // both and clears the session.
                long playlistToKeep = -1L;
                boolean sessionMightBeValid = false; // Indique si une session valide a été trouvée
                // modified only feeds the final log line; it has no effect on the returned value.
                boolean modified = false;            // Indique si on a dû mettre à jour la session interne

                // Stratégie 1 : Valider la session actuelle (stockée dans SharedPreferences)

                if (currentUserIdFromPrefs != -1L && currentPlaylistIdFromPrefs != -1L) {
                    // Strategy 1 runs only when both stored ids are set. A stored pair with just
                    // one id skips it and goes straight to strategy 2.
                    final UserEntity currentUser = owner.database.getUserDao().getUserById(currentUserIdFromPrefs);
                    final PlaylistEntity currentPlaylist = owner.database.getPlaylistDao().getPlaylist(currentPlaylistIdFromPrefs);
                    // Check de la validité:
                    // - L'utilisateur existe
                    // - La playlist existe
                    // - La playlist appartient bien à cet utilisateur
                    // - La playlist est marquée comme active
                    if (currentUser != null && currentPlaylist != null && currentPlaylist.getUserOwnerId() == currentUserIdFromPrefs && currentPlaylist.isActive()) {
                        Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 1): Session actuelle (Prefs) est VALIDE.");
                        playlistToKeep = currentPlaylistIdFromPrefs;
                        userToKeep = currentUserIdFromPrefs;
                        sessionMightBeValid = true;
                    } else {
                        // Each failed check adds its own text, so several can appear together; for
                        // example, a missing user plus an inactive playlist logs " User Null;
                        // Playlist Inactive;".
                        String reason = "";
                        if (currentUser == null) reason += " User Null;";
                        if (currentPlaylist == null) reason += " Playlist Null;";
                        if (currentPlaylist != null && currentPlaylist.getUserOwnerId() != currentUserIdFromPrefs) reason += " Owner Mismatch;";
                        if (currentPlaylist != null && !currentPlaylist.isActive()) reason += " Playlist Inactive;";
                        Log.w("SessionManager", "initializeAndEnsureValidSession (Stratégie 1): Session actuelle (Prefs) INVALIDE. Raison:" + reason);
                        playlistToKeep = -1L;
                        userToKeep = -1L;
                        sessionMightBeValid = false;
                    }
                }


                // Stratégie 2 : chercher le dernier User actif + sa playlist active

                if (!sessionMightBeValid) {
                    Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Recherche dernier utilisateur actif...");
                    // Strategy 2 depends on the user DAO's idea of the last active user, which
                    // updateLastActive below keeps current whenever a session is written.
                    final UserEntity lastActiveUser = owner.database.getUserDao().getLastActiveUser();

                    if (lastActiveUser != null) {
                        Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Trouvé dernier user actif: " + lastActiveUser.getName() + " (ID: " + lastActiveUser.getUserId() + ")");
                        final PlaylistEntity lastActivePlaylist = owner.database.getPlaylistDao().getActivePlaylistForUser(lastActiveUser.getUserId());
                        if (lastActivePlaylist != null) {
                            userToKeep = lastActiveUser.getUserId();
                            playlistToKeep = lastActivePlaylist.getPlaylistId();
                            Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Trouvé playlist active pour dernier user: " + lastActivePlaylist.getName() + " (ID: " + playlistToKeep + ")");
                            sessionMightBeValid = true;
                        } else {
                            Log.w("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Dernier user actif trouvé, mais PAS de playlist active associée.");

                            // Stratégie 3 : prendre la première playlist de cet utilisateur
                            Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 3): Recherche première playlist pour dernier user actif...");
                            // Strategy 3 runs only when the last active user exists but has no
                            // active playlist. It takes the first playlist in the DAO's list order
                            // and then marks it active, so the database agrees with the chosen
                            // session.
                            final java.util.List<PlaylistEntity> userPlaylists = owner.database.getPlaylistDao().getPlaylistsByUser(lastActiveUser.getUserId());

                            if (!userPlaylists.isEmpty()) {
                                final PlaylistEntity firstPlaylist = userPlaylists.get(0);
                                userToKeep = lastActiveUser.getUserId();
                                playlistToKeep = firstPlaylist.getPlaylistId();
                                Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 3): Trouvé première playlist: " + firstPlaylist.getName() + " (ID: " + playlistToKeep + "). Activation...");
                                // On la marque comme active dans la DB.
                                owner.database.getPlaylistDao().setActivePlaylist(userToKeep, playlistToKeep);
                                sessionMightBeValid = true;
                            } else {
                                Log.w("SessionManager", "initializeAndEnsureValidSession (Stratégie 3): Dernier user actif trouvé, mais n'a AUCUNE playlist !");
                            }
                        }
                    } else {
                        Log.w("SessionManager", "initializeAndEnsureValidSession (Stratégie 2): Aucun dernier utilisateur actif trouvé.");
                    }
                }

                // Stratégie 4 : chercher le premier User qui a une playlist

                if (!sessionMightBeValid) {
                    Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): Recherche utilisateur possédant au moins une playlist...");
                    // Strategy 4 scans every user in list order and stops at the first one with
                    // any playlist, active or not, which it then activates. After strategies 2 and
                    // 3 failed, this can still pick the same last active user if that user gained
                    // playlists in the meantime.
                    final java.util.List<UserEntity> allUsers = owner.database.getUserDao().getAllUsers();

                    if (!allUsers.isEmpty()) {
                        for (UserEntity u : allUsers) {
                            // Null entries are skipped so they do not end the scan.
                            if (u == null) continue;
                            Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): Inspection user " + u.getName() + " (ID: " + u.getUserId() + ")");
                            final java.util.List<PlaylistEntity> playlistsOfUser = owner.database.getPlaylistDao().getPlaylistsByUser(u.getUserId());
                            if (!playlistsOfUser.isEmpty()) {
                                final PlaylistEntity firstPlaylist = playlistsOfUser.get(0);
                                userToKeep = u.getUserId();
                                playlistToKeep = firstPlaylist.getPlaylistId();
                                Log.d("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): Playlist trouvée (" + firstPlaylist.getName() + ", ID: " + playlistToKeep + "). Activation...");
                                owner.database.getPlaylistDao().setActivePlaylist(userToKeep, playlistToKeep);
                                sessionMightBeValid = true;
                                break; // On sort de la boucle dès qu'on a la première solution viable.
                            }
                        }

                        if (!sessionMightBeValid) {
                            Log.e("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): Aucun utilisateur ne possède de playlist active");

                        }
                    } else {
                        Log.e("SessionManager", "initializeAndEnsureValidSession (Stratégie 4): ERREUR CRITIQUE - AUCUN utilisateur dans la base de données!");

                    }
                }

                // Mise à jour de la session sauf si celle des Prefs était déjà valide et inchangée.
                // Si aucune solution n'a été trouvée, la session est remise à -1.
                if (userToKeep == currentUserIdFromPrefs && playlistToKeep == currentPlaylistIdFromPrefs && sessionMightBeValid) {
                    Log.d("SessionManager", "initializeAndEnsureValidSession: Session (Prefs) déjà valide et correcte, aucune mise à jour interne nécessaire.");
                } else {
                    // This branch runs when the choice differs from preferences or nothing valid
                    // was found. Example: prefs 5/9 where playlist 9 is inactive, and strategy 2
                    // finds 5/12; user 5 matches but 12 differs from 9, so 5/12 is written. When
                    // every strategy fails, -1/-1 is written even if preferences already held
                    // -1/-1.
                    Log.i("SessionManager",
                            "initializeAndEnsureValidSession: MISE A JOUR de la session -> User: "
                                    + userToKeep + ", Playlist: " + playlistToKeep);
                    owner.setActiveUserIdInternal(userToKeep);
                    owner.setActivePlaylistIdInternal(playlistToKeep);
                    modified = true;

                    // Last-active is refreshed only for a real user, so clearing the session
                    // touches no user row. When the stored pair was already valid, this whole
                    // branch is skipped and last-active is left unchanged.
                    if (userToKeep != -1L) {
                        owner.database.getUserDao().updateLastActive(userToKeep);
                    }
                }


                // Statut final : une paire User/Playlist valide a été trouvée.
                boolean isFinalSessionValid = (userToKeep != -1L && playlistToKeep != -1L && sessionMightBeValid);

                Log.d(
                        "SessionManager",
                        "initializeAndEnsureValidSession: Fin. Etat final -> User: " + userToKeep
                                + ", Playlist: " + playlistToKeep + " (Session updated: " + modified
                                + ", Session valide: " + isFinalSessionValid + ")"
                );

                // A pair found by a fallback strategy also returns true, even though it changed
                // the session; false means both ids are now -1.
                return isFinalSessionValid;


            default :
                // All flags start false and are set as evidence appears. Only the catch sets
                // detectionFailed, so after an exception the other flags keep whatever was reached
                // before it.
                boolean usersExist = false;
                boolean playlistsExist = false;
                boolean sessionNowActive = false;
                boolean detectionFailed = false;

                try {
                    // Vérifier la présence d'utilisateurs
                    final java.util.List<UserEntity> allUsers = owner.database.getUserDao().getAllUsers();

                    // usersExist becomes true for any non-empty list, even one whose entries are
                    // all null.
                    if (!allUsers.isEmpty()) {
                        usersExist = true;
                        // On cherche un utilisateur ayant une playlist pour réactiver la session.
                        for (UserEntity user : allUsers) {
                            if (user == null) continue;

                            final java.util.List<PlaylistEntity> userPlaylists = owner.database.getPlaylistDao().getPlaylistsByUser(user.getUserId());

                            if (!userPlaylists.isEmpty()) {
                                // Set only when a user with playlists is found. If the loop finds
                                // none, the pass below recomputes it from the full playlist list.
                                playlistsExist = true;
                                // On prend la première playlist et on la marque comme active pour cet utilisateur.
                                final PlaylistEntity userPlaylist = userPlaylists.get(0);

                                // The playlist is marked active in the database before the owner's
                                // ids change and the user's last-active time is refreshed. The
                                // playlist fallback below repeats the same three steps in the same
                                // order.
                                owner.database.getPlaylistDao().setActivePlaylist(user.getUserId(), userPlaylist.getPlaylistId());

                                owner.setActiveUserIdInternal(user.getUserId());
                                owner.setActivePlaylistIdInternal(userPlaylist.getPlaylistId());
                                owner.database.getUserDao().updateLastActive(user.getUserId());

                                sessionNowActive = true;
                                Log.i("SessionManager", "recoverSessionIfPossible: Session restaurée via utilisateur " + user.getUserId() + " et playlist " + userPlaylist.getPlaylistId());
                                break; // Sortir de la boucle for
                            }
                        }
                    }

                    // Sinon, on cherche une playlist dont le propriétaire existe.
                    if (!sessionNowActive) {
                        // This second pass covers playlists not reached through the user list, and
                        // it also runs when there are no users at all. Its result overwrites
                        // playlistsExist.
                        final java.util.List<PlaylistEntity> allPlaylists = owner.database.getPlaylistDao().getAllPlaylists();
                        playlistsExist = !allPlaylists.isEmpty();

                        if (playlistsExist) {
                            for (PlaylistEntity playlist : allPlaylists) {
                                if (playlist == null) continue;
                                final long userId = playlist.getUserOwnerId();
                                // An owner id of -1 is treated as "no owner", and the playlist is
                                // passed over.
                                if (userId != -1L) {
                                    // The owner must still exist in the user table; a playlist
                                    // whose owner id finds no user is skipped.
                                    final UserEntity user = owner.database.getUserDao().getUserById(userId);
                                    if (user != null) {
                                        owner.database.getPlaylistDao().setActivePlaylist(user.getUserId(), playlist.getPlaylistId());
                                        owner.setActiveUserIdInternal(user.getUserId());
                                        owner.setActivePlaylistIdInternal(playlist.getPlaylistId());
                                        owner.database.getUserDao().updateLastActive(user.getUserId());
                                        sessionNowActive = true;
                                        Log.i("SessionManager", "recoverSessionIfPossible: Session restaurée via playlist " + playlist.getPlaylistId() + " et propriétaire " + user.getUserId());
                                        break;
                                    }
                                }
                            }
                        }
                    }


                } catch (Exception e) {
                    // An exception from any DAO or setter ends recovery here. Writes already made
                    // before the failure stay in place, since nothing here rolls them back.
                    Log.e("SessionManager", "recoverSessionIfPossible: Erreur lors de la tentative de récupération de session", e);

                    detectionFailed = true;

                }

                // The four flags go to LoadResult in this order. For example, users exist but no
                // playlist exists anywhere gives (true, false, false, false).
                return new LoadResult(usersExist, playlistsExist, sessionNowActive, detectionFailed);

        }
    }
}
