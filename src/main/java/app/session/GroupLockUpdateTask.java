package app.session;

import android.os.Handler;

import app.util.SheetPostTask;

import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.entity.GroupLockEntity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Écrit ou supprime l'entrée de verrouillage du groupe dans la base de données,
 * met à jour l'état du gestionnaire, puis poste le résultat (succès ou échec) via son Handler.
 */
public final class GroupLockUpdateTask implements Runnable {

    public final SheetPostTask request;
    public final FilmDaoImpl manager;
    public final long playlistId;
    public final long userId;
    public final long groupId;
    public final boolean locked;

    /**
     * Constructeur de la tâche de mise à jour.
     * @param manager L'instance du gestionnaire.
     * @param locked Le nouvel état de verrouillage (true pour verrouiller, false pour déverrouiller).
     * @param playlistId L'ID de l'utilisateur (ItemLongClickListener3 le passe ici).
     * @param userId L'ID de la playlist.
     * @param groupId L'ID du groupe à verrouiller/déverrouiller.
     * @param request La requête transmise à la tâche de résultat.
     */
    public GroupLockUpdateTask(
            FilmDaoImpl manager,
            boolean locked,
            long playlistId,
            long userId,
            long groupId,
            SheetPostTask request
    ) {
        this.manager = manager;
        this.locked = locked;
        this.playlistId = playlistId;
        this.userId = userId;
        this.groupId = groupId;
        this.request = request;
    }

    /**
     * Exécute l'écriture dans la base de données.
     */
    @Override
    public final void run() {
        // Any exception from the DAO or cache work is caught and reported as failure, so exactly
        // one GroupLockResultTask is posted per run.
        try {
            if (locked) {
                // Ajout du lock dans la base de données
                ((GroupLockDao) manager.getInsertAdapter()).saveLock(
                        new GroupLockEntity(
                                playlistId,
                                userId,
                                groupId,
                                true
                        )
                );

                // The manager state follows the database write. If saveLock throws, setWatched is
                // not reached and the state stays as it was.
                manager.setWatched(playlistId, userId, groupId, true);

                // Retire le groupe du cache de cette playlist/utilisateur
                Set set = (Set) ((ConcurrentHashMap) manager.getDeleteStatement()).get(FilmDaoImpl.keyOf(playlistId, userId));

                // The cache may hold no set for this playlist/user key, and then nothing needs
                // removing. groupId is boxed to Long here, so remove matches only Long elements.
                if (set != null) {
                    set.remove(groupId);
                }
            }
            else {
                // Suppression du lock de la base de données
                ((GroupLockDao) manager.getInsertAdapter()).deleteLock(groupId, userId, playlistId);

                manager.setWatched(playlistId, userId, groupId, false);

                // Unlocking puts the group back into the cache for this playlist/user pair, the
                // reverse of the removal done on lock.
                manager.addFilmId(playlistId, userId, groupId);
            }

            // Succès de l'opération
            ((Handler) manager.getFavoriteStatement()).post(
                    new GroupLockResultTask(
                            request
                    )
            );

        } catch (Exception e) {
            // Échec de l'opération
            ((Handler) manager.getFavoriteStatement()).post(
                    new GroupLockResultTask(
                            request,
                            e
                    )
            );
        }
    }
}
