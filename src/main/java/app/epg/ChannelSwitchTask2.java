/*
 * Runs one of several channel and group actions for VideoPlayerActivity_TV, chosen by mode. The
 * next- and previous-channel modes read the active playlist and user, load that group's channels
 * from AppDatabase, find the playing channel by id, pick its neighbour with wrap-around and hand
 * it to a ChannelSwitchTask through runOnUiThread. Mode 3 reads the group row and posts either an
 * ActivityAction carrying its display name and custom flag or, when the row is missing, a mode-0
 * instance of this class. Mode 0 clears isCustomGroup for the current group, and mode 1 reloads
 * the group's channels.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.session.SessionManager2;

import java.util.List;

public final class ChannelSwitchTask2 implements Runnable {
    /**
     * Selects the action: 0 resets the custom-group flag, 1 reloads the group, 2 moves to the
     * previous channel, 3 resolves the group's name, and every other value moves to the next
     * channel.
     */
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    /**
     * Id of the group whose channels are cycled or whose row is read; mode 0 also compares it with
     * currentGroupId.
     */
    public final long groupId;

    @Override
    public final void run() {
        int mode = this.mode;
        long groupId = this.groupId;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        // Every branch except case 0 returns inside the switch, so only mode 0 reaches the
        // lifecycle checks after it.
        switch (mode) {
            default: {
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(videoPlayerActivity_TV);
                    long playlistId = videoPlayerActivity_TV.getActivePlaylistIdOrDefault();
                    long userId = SessionManager2.getInstance(videoPlayerActivity_TV).getActiveUserId();
                    Log.d("VideoPlayerActivity_TV", "switchToNextChannel: D\u00e9but recherche - groupId=" + groupId + ", activePlaylistId=" + playlistId + ", activeUserId=" + userId);
                    // -1 marks a missing playlist or user; unless both are set, no channel list is
                    // loaded and the move ends after an error log.
                    if (playlistId != -1L && userId != -1L) {
                        List channels = VideoPlayerActivity_TV.loadChannels(appDatabase, userId, playlistId, groupId);
                        Log.d("VideoPlayerActivity_TV", "switchToNextChannel: Cha\u00eenes trouv\u00e9es pour groupe " + groupId + ": " + channels.size());
                        if (!channels.isEmpty()) {
                            // Linear search by id for the playing channel; currentIndex ends at
                            // its position, or at -1 when the loop runs past the end of the list.
                            int currentIndex = 0;
                            while (true) {
                                if (currentIndex >= channels.size()) {
                                    currentIndex = -1;
                                    break;
                                }
                                if (((ChaineTVEntity) channels.get(currentIndex)).id == videoPlayerActivity_TV.currentChannel.id) {
                                    break;
                                }
                                ++currentIndex;
                            }
                            Log.d("VideoPlayerActivity_TV", "switchToNextChannel: Index cha\u00eene courante (" + videoPlayerActivity_TV.currentChannel.id + " - " + VideoPlayerActivity_TV.getChannelName(videoPlayerActivity_TV.currentChannel) + "): " + currentIndex);
                            // If the playing channel is not in this group's list there is no
                            // reference point, so nothing is switched.
                            if (currentIndex == -1) {
                                Log.w("VideoPlayerActivity_TV", "switchToNextChannel: Cha\u00eene courante non trouv\u00e9e dans le groupe");
                                return;
                            }
                            // Wraps past the end: with 5 channels and the current one at index 4,
                            // (4 + 1) % 5 gives 0, the first channel.
                            int nextIndex = (currentIndex + 1) % channels.size();
                            ChaineTVEntity chaineTVEntity = (ChaineTVEntity) channels.get(nextIndex);
                            Log.d("VideoPlayerActivity_TV", "switchToNextChannel: Passage \u00e0 l'index " + nextIndex + " - Cha\u00eene: " + VideoPlayerActivity_TV.getChannelName(chaineTVEntity) + " (ID=" + chaineTVEntity.id + ")");
                            // The list, the new index and the chosen entity go to the UI thread
                            // together; this branch passes 1 as the last argument where the
                            // previous-channel branch passes 0.
                            videoPlayerActivity_TV.runOnUiThread(new ChannelSwitchTask(videoPlayerActivity_TV, nextIndex, channels, chaineTVEntity, 1));
                            return;
                        }
                        Log.w("VideoPlayerActivity_TV", "switchToNextChannel: Aucune cha\u00eene trouv\u00e9e dans le groupe jou\u00e9");
                        Log.w("VideoPlayerActivity_TV", "switchToNextChannel: DIAGNOSTIC - V\u00e9rification existence du groupe...");
                        // An empty list only triggers diagnostics: the group row is read to log
                        // whether it exists and whether its playlist differs from the active one,
                        // and no channel is switched.
                        GroupEntity groupEntity = appDatabase.getGroupDao().getGroupById(groupId);
                        if (groupEntity != null) {
                            Log.w("VideoPlayerActivity_TV", "switchToNextChannel: DIAGNOSTIC - Groupe existe: ID=" + groupEntity.getId() + ", nom='" + groupEntity.getOriginalName() + "', playlistId=" + groupEntity.getPlaylistId() + ", userId=" + groupEntity.userId);
                            if (groupEntity.getPlaylistId() != playlistId) {
                                Log.e("VideoPlayerActivity_TV", "switchToNextChannel: PROBL\u00c8ME - Le groupe appartient \u00e0 la playlist " + groupEntity.getPlaylistId() + " mais nous cherchons dans la playlist " + playlistId);
                            }
                            return;
                        }
                        Log.e("VideoPlayerActivity_TV", "switchToNextChannel: DIAGNOSTIC - Groupe " + groupId + " n'existe pas!");
                        return;
                    }
                    Log.e("VideoPlayerActivity_TV", "switchToNextChannel: Invalid Playlist ID ou User ID");
                    return;
                }
                catch (Exception exception) {
                    // Any failure in the lookups or database reads is only logged; nothing is
                    // posted to the UI thread.
                    Log.e("VideoPlayerActivity_TV", "Erreur lors du changement vers cha\u00eene suivante", exception);
                }
                return;
            }
            case 3: {
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(videoPlayerActivity_TV);
                    GroupEntity groupEntity = appDatabase.getGroupDao().getGroupById(groupId);
                    if (groupEntity == null) {
                        // A missing group row posts a mode-0 task instead, which clears
                        // isCustomGroup if that group is still the current one.
                        videoPlayerActivity_TV.runOnUiThread(new ChannelSwitchTask2(videoPlayerActivity_TV, groupId, 0));
                        return;
                    }
                    // A custom name, when set, wins over the original name; the chosen label and
                    // isCustom() travel to the UI thread in an ActivityAction.
                    String string = groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName();
                    boolean custom = groupEntity.isCustom();
                    videoPlayerActivity_TV.runOnUiThread(new ActivityAction(videoPlayerActivity_TV, groupId, string, custom));
                    return;
                }
                catch (Exception exception) {
                    Log.e("VideoPlayerActivity_TV", "Erreur asynchrone lors de la r\u00e9cup\u00e9ration du groupe " + groupId, exception);
                }
                return;
            }
            case 2: {
                try {
                    AppDatabase appDatabase = AppDatabase.getInstance(videoPlayerActivity_TV);
                    long playlistId = videoPlayerActivity_TV.getActivePlaylistIdOrDefault();
                    long userId = SessionManager2.getInstance(videoPlayerActivity_TV).getActiveUserId();
                    Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: D\u00e9but recherche - groupId=" + groupId + ", activePlaylistId=" + playlistId + ", activeUserId=" + userId);
                    if (playlistId != -1L && userId != -1L) {
                        // Same flow as the next-channel branch; only the neighbour computation and
                        // the last ChannelSwitchTask argument differ.
                        List channels = VideoPlayerActivity_TV.loadChannels(appDatabase, userId, playlistId, groupId);
                        Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: Cha\u00eenes trouv\u00e9es pour groupe " + groupId + ": " + channels.size());
                        if (!channels.isEmpty()) {
                            int currentIndex = 0;
                            while (true) {
                                if (currentIndex >= channels.size()) {
                                    currentIndex = -1;
                                    break;
                                }
                                if (((ChaineTVEntity) channels.get(currentIndex)).id == videoPlayerActivity_TV.currentChannel.id) {
                                    break;
                                }
                                ++currentIndex;
                            }
                            Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: Index cha\u00eene courante (" + videoPlayerActivity_TV.currentChannel.id + " - " + VideoPlayerActivity_TV.getChannelName(videoPlayerActivity_TV.currentChannel) + "): " + currentIndex);
                            if (currentIndex == -1) {
                                Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: Cha\u00eene courante non trouv\u00e9e dans le groupe");
                                return;
                            }
                            // Adding the size keeps the dividend non-negative, since Java's %
                            // keeps the sign of its left operand: with 5 channels and the current
                            // one at 0, (0 - 1 + 5) % 5 gives 4, the last channel, where (0 - 1) %
                            // 5 would give -1.
                            int previousIndex = (currentIndex - 1 + channels.size()) % channels.size();
                            ChaineTVEntity chaineTVEntity = (ChaineTVEntity) channels.get(previousIndex);
                            Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: Passage \u00e0 l'index " + previousIndex + " - Cha\u00eene: " + VideoPlayerActivity_TV.getChannelName(chaineTVEntity) + " (ID=" + chaineTVEntity.id + ")");
                            videoPlayerActivity_TV.runOnUiThread(new ChannelSwitchTask(videoPlayerActivity_TV, previousIndex, channels, chaineTVEntity, 0));
                            return;
                        }
                        Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: Aucune cha\u00eene trouv\u00e9e dans le groupe jou\u00e9");
                        Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: DIAGNOSTIC - V\u00e9rification existence du groupe...");
                        GroupEntity groupEntity = appDatabase.getGroupDao().getGroupById(groupId);
                        if (groupEntity != null) {
                            Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: DIAGNOSTIC - Groupe existe: ID=" + groupEntity.getId() + ", nom='" + groupEntity.getOriginalName() + "', playlistId=" + groupEntity.getPlaylistId() + ", userId=" + groupEntity.userId);
                            if (groupEntity.getPlaylistId() != playlistId) {
                                Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: PROBL\u00c8ME - Le groupe appartient \u00e0 la playlist " + groupEntity.getPlaylistId() + " mais nous cherchons dans la playlist " + playlistId);
                            }
                            return;
                        }
                        Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: DIAGNOSTIC - Groupe " + groupId + " n'existe pas!");
                        return;
                    }
                    Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: Invalid Playlist ID ou User ID");
                    return;
                }
                catch (Exception exception) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors du changement vers cha\u00eene pr\u00e9c\u00e9dente", exception);
                }
                return;
            }
            case 1: {
                // Reloads the group's channels, then drops the stored hideInfoRunnable reference.
                videoPlayerActivity_TV.loadChannelsForGroup(groupId);
                videoPlayerActivity_TV.hideInfoRunnable = null;
                return;
            }
            case 0:
        }
        // Mode 0 is posted to the UI thread from mode 3, and the activity may be finishing or
        // destroyed by the time it runs; then no state is touched.
        if (videoPlayerActivity_TV.isFinishing()) return;
        if (videoPlayerActivity_TV.isDestroyed()) return;
        // The flag is cleared only when the group asked about is still the current one, so a late
        // result for another group leaves it alone.
        if (videoPlayerActivity_TV.currentGroupId == groupId) {
            videoPlayerActivity_TV.isCustomGroup = false;
        }
    }

    public ChannelSwitchTask2(VideoPlayerActivity_TV videoPlayerActivity_TV, long groupId, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity_TV;
        this.groupId = groupId;
    }
}
