/*
 * Builds the player's channel list on a background thread. It loads the requested group and its
 * channels from the Room database. If that non-custom group is empty, it switches to a group with
 * the same name in the playlist. It then finds the index of the channel to start on and posts the
 * list, title, index and resolved group id to the activity's UI thread through
 * ChannelCacheInitializer. The activity's isCustomGroup and currentGroupContextId are written
 * directly from this thread before that post. Any exception posts a TvActionTask with code 12
 * instead.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tâche de chargement du cache des chaînes, exécutée en arrière-plan.
 *
 *  - Récupération du groupe, avec repli sur un groupe équivalent (même nom)
 *    dans la playlist si le groupe d'origine ne contient aucune chaîne.
 *  - Recherche de l'index de la chaîne cible (par {@code channelId}, ou par
 *    {@code tvgId}/nom si le groupe a changé), avec repli sur 0.
 *  - Transmission du résultat au thread UI via {@code runOnUiThread}.
 */
public final class ChannelCacheLoader implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final long groupId;
    public final long playlistId;
    public final long userId;
    /**
     * A value of -1 means there is no target channel: the index search is skipped and index 0 is
     * used.
     */
    public final int channelId;

    public ChannelCacheLoader(VideoPlayerActivity_TV activity, long groupId, long playlistId, long userId, int channelId) {
        this.activity = activity;
        this.groupId = groupId;
        this.playlistId = playlistId;
        this.userId = userId;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        long groupId = this.groupId;
        long playlistId = this.playlistId;
        long userId = this.userId;
        int channelId = this.channelId;

        new ArrayList();
        try {
            AppDatabase appDatabase = AppDatabase.getInstance(this.activity);

            // A group that is found is only checked for consistency; a mismatch in playlist or
            // user is logged, and loading still uses the ids that were passed in.
            GroupEntity groupEntity = appDatabase.getGroupDao().getGroupById(groupId);
            if (groupEntity != null) {
                Log.d("VideoPlayerActivity_TV", "initializeChannelCache (BG): Groupe trouvé - ID=" + groupId + ", nom='" + groupEntity.getOriginalName() + "', customName='" + groupEntity.getCustomName() + "', playlistId=" + groupEntity.getPlaylistId() + ", userId=" + groupEntity.userId);
                if (groupEntity.getPlaylistId() != playlistId) {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): PROBLÈME - Le groupe " + groupId + " appartient à la playlist " + groupEntity.getPlaylistId() + " mais nous cherchons dans la playlist " + playlistId);
                }
                Long groupUserId = groupEntity.userId;
                if (groupUserId != null && groupUserId.longValue() != userId) {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): PROBLÈME - Le groupe " + groupId + " appartient à l'utilisateur " + groupEntity.userId + " mais nous cherchons pour l'utilisateur " + userId);
                }
            } else {
                Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): PROBLÈME - Groupe " + groupId + " introuvable dans la base");
                // When the group is missing, every group of the playlist is written to the log for
                // diagnosis; channels are still loaded by the original groupId below.
                ArrayList groups = appDatabase.getGroupDao().getGroups(playlistId);
                Iterator it = groups.iterator();
                while (it.hasNext()) {
                    GroupEntity g = (GroupEntity) it.next();
                    Log.d("VideoPlayerActivity_TV", "  - ID=" + g.getId() + ", nom='" + g.getOriginalName() + "', type=" + g.getType() + ", playlistId=" + g.getPlaylistId());
                }
            }

            List list = VideoPlayerActivity_TV.loadChannels(appDatabase, userId, playlistId, groupId);
            // These activity fields are set from the background thread, before the UI-thread
            // callback runs.
            this.activity.isCustomGroup = groupEntity != null && groupEntity.isCustom();
            this.activity.currentGroupContextId = groupId;

            long targetGroupId = groupId;
            // The substitute-group search runs only when the list is empty, the group exists and
            // it is not custom; custom groups never get a substitute.
            if (((ArrayList) list).isEmpty() && groupEntity != null && !groupEntity.isCustom()) {
                // The custom name takes priority for the match; for example, customName "Sports"
                // with originalName "SPORT FR" searches for "Sports".
                String customName = groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName();
                GroupEntity g_entity = appDatabase.getGroupDao().findByName(playlistId, customName);
                if (g_entity != null) {
                    Log.i("VideoPlayerActivity_TV", "initializeChannelCache (BG): Groupe équivalent trouvé - ID=" + g_entity.getId() + " dans la playlist " + playlistId);
                    list = VideoPlayerActivity_TV.getChannelsForGroup(appDatabase, userId, playlistId, g_entity);
                    // After a substitution, targetGroupId no longer equals groupId, which switches
                    // channel matching below from id to tvgId or name.
                    targetGroupId = g_entity.getId();
                    this.activity.isCustomGroup = g_entity.isCustom();
                    this.activity.currentGroupContextId = targetGroupId;
                    groupEntity = g_entity;
                } else {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): Aucun groupe équivalent trouvé pour '" + customName + "' dans la playlist " + playlistId);
                    ArrayList listQ = appDatabase.getGroupDao().getGroups(playlistId);
                    // At most the first 10 groups are logged, to keep the log short.
                    for (int i = 0; i < Math.min(10, listQ.size()); i++) {
                        GroupEntity g = (GroupEntity) listQ.get(i);
                        Log.d("VideoPlayerActivity_TV", "  - ID=" + g.getId() + ", nom='" + g.getOriginalName() + "', customName='" + g.getCustomName() + "'");
                    }
                }
            }

            String groupTitle;
            int targetChannelIndex = 0;
            if (!list.isEmpty()) {
                if (groupEntity != null) {
                    groupTitle = groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName();
                } else {
                    groupTitle = "Groupe Inconnu";
                }

                int channelIndex = -1;
                if (channelId != -1) {
                    // In the same group, the channel is found by its database id.
                    if (targetGroupId == groupId) {
                        int i = 0;
                        while (true) {
                            if (i >= list.size()) {
                                break;
                            }
                            if (((ChaineTVEntity) list.get(i)).id == channelId) {
                                channelIndex = i;
                                break;
                            }
                            i++;
                        }
                    } else {
                        // The substitute group holds different channel rows, so the original
                        // channel is loaded and matched by its content instead of its id.
                        ChaineTVEntity originalEntity = appDatabase.getChaineTvDao().findChannelById(channelId);
                        if (originalEntity != null) {
                            Log.d("VideoPlayerActivity_TV", "initializeChannelCache (BG): Chaîne originale trouvée: " + originalEntity.name + " (tvgId: " + originalEntity.tvgId + ")");
                            for (int i = 0; i < list.size(); i++) {
                                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) list.get(i);
                                String originalTvgId = originalEntity.tvgId;
                                // A row matches when the original tvgId is non-null and equal to
                                // the row's tvgId, or the original name is non-null and equal to
                                // getChannelName(row); for example, with tvgId null and name
                                // "TF1", the first row named "TF1" wins.
                                if ((originalTvgId == null || !originalTvgId.equals(chaineTVEntity.tvgId)) && (originalEntity.name == null || !originalEntity.name.equals(VideoPlayerActivity_TV.getChannelName(chaineTVEntity)))) {
                                } else {
                                    Log.d("VideoPlayerActivity_TV", "initializeChannelCache (BG): Chaîne équivalente trouvée à l'index " + i + ": " + VideoPlayerActivity_TV.getChannelName(chaineTVEntity) + " (ID: " + chaineTVEntity.id + ")");
                                    channelIndex = i;
                                    break;
                                }
                            }
                        } else {
                            Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): Chaîne originale " + channelId + " introuvable");
                        }
                    }
                }
                // If no match is found, index 0 is used, so a non-empty list always opens on a
                // valid row.
                if (channelIndex == -1) {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): Index non trouvé ou channelId invalide, fallback sur 0.");
                } else {
                    targetChannelIndex = channelIndex;
                }
            } else {
                Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): Aucune chaîne trouvée pour groupId " + targetGroupId);
                groupTitle = groupEntity != null ? (groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName()) : "Groupe Vide";
                // An empty list is sent with index -1, so the UI has no row to select; the title
                // still comes from the group, or is "Groupe Vide".
                targetChannelIndex = -1;
            }

            // The UI thread receives its own ArrayList copy rather than the list returned by the
            // DAO.
            ArrayList arrayList = new ArrayList(list);

            this.activity.runOnUiThread(new ChannelCacheInitializer(this.activity, arrayList, groupTitle, targetChannelIndex, targetGroupId, channelId));
        } catch (Exception e) {
            Log.e("VideoPlayerActivity_TV", "initializeChannelCache (BG): Erreur lors de l'initialisation", e);
            // On any failure, an error task is posted to the UI thread instead of the list.
            this.activity.runOnUiThread(new TvActionTask(this.activity, 12));
        }
    }
}
