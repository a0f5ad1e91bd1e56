package app.session;

import android.os.Handler;

import app.epg.GroupLockAction;

import com.albevo.wave_iptv.dao.GroupLockDao;

/**
 * Lit l'état de verrouillage d'un groupe dans la base de données, met à jour
 * l'état du gestionnaire (`setWatched`) et poste le résultat via son Handler.
 */
public final class GroupLockQueryTask implements Runnable {

    public final long playlistId;
    public final long userId;
    public final long groupId;
    public final GroupLockAction callback;
    public final FilmDaoImpl manager;

    /**
     * Constructeur de la tâche.
     * @param manager L'instance du gestionnaire.
     * @param playlistId L'ID de la playlist.
     * @param userId L'ID de l'utilisateur.
     * @param groupId L'ID du groupe.
     * @param callback L'interface de rappel pour poster le résultat.
     */
    public GroupLockQueryTask(FilmDaoImpl manager, long playlistId, long userId, long groupId, GroupLockAction callback) {
        this.manager = manager;
        this.playlistId = playlistId;
        this.userId = userId;
        this.groupId = groupId;
        this.callback = callback;
    }

    /**
     * The callback is always posted, on success or failure, so the caller always receives an
     * answer.
     */
    @Override
    public final void run() {
        // Starts at false, so a null lookup reports the group as unlocked; an exception reports it as locked.
        boolean result = false;

        try {
            Boolean isLocked = ((GroupLockDao) manager.getInsertAdapter()).isLocked(groupId, playlistId, userId);

            // Extraction de la valeur booléenne (peut être null)
            final boolean lockedValue = (isLocked != null && isLocked.booleanValue());

            // setWatched runs only when the lookup succeeds. On an exception the manager state is
            // left untouched.
            manager.setWatched(userId, playlistId, groupId, lockedValue);
            result = lockedValue;

        } catch (Exception e) {
            // En cas d'erreur, le groupe est considéré comme verrouillé
            result = true;
        }

        ((Handler) manager.getFavoriteStatement()).post(
                new BooleanCallbackTask(callback, result, 0)
        );
    }
}
