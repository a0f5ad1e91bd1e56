/*
 * Runs one of several favorites-panel jobs for a ChannelFavoritesManager, chosen by mode. Modes 0
 * and 3 and the default read or change the database, then post a follow-up task to the main
 * looper; mode 0 posts a success flag, while mode 3 and the default post the rebuilt item list.
 * Mode 1 calls postRefresh only while the panel is visible. Modes 2 and 4 show a toast or notify
 * the adapter and check that the activity is still alive. Mode 5 reads the visible RecyclerView
 * rows and hands the EPG lookup for them to the manager's executor.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.session.SessionManager2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

public final class FavoritesTask2 implements Runnable {

    public final int mode;
    public final ChannelFavoritesManager owner;

    public FavoritesTask2(ChannelFavoritesManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ChannelFavoritesManager manager = owner;
                Context context = manager.activity;
                long userId = SessionManager2.getInstance(context.getApplicationContext()).getActiveUserId();
                long playlistId = SessionManager2.getInstance(context.getApplicationContext()).getActivePlaylistId();
                boolean success = false;
                // -1 means there is no active user or playlist; nothing is deleted, and the result
                // is reported as a failure.
                if (userId != -1 && playlistId != -1) {
                    try {
                        manager.database.getChaineFavoriteDao().clearFavorites(userId, playlistId);
                        success = true;
                    } catch (Exception e) {
                        Log.e("ChannelFavManager", "Erreur lors de la suppression de tous les favoris", e);
                    }
                }
                boolean finalSuccess = success;
                // The result is posted to the main thread in every case; finalSuccess is false
                // when the ids are missing or the delete threw.
                new Handler(Looper.getMainLooper()).post(new androidx.media3.exoplayer.audio.UiActionRunnable(4, manager, finalSuccess));
                return;
            }
            case 1: {
                ChannelFavoritesManager managerx = owner;
                try {
                    // The refresh runs only while the panel is visible; exceptions are logged so
                    // that they do not escape run().
                    if (managerx.visible) {
                        managerx.postRefresh();
                    }
                } catch (Exception ex) {
                    Log.e("ChannelFavManager", "Erreur dans la tâche de mise à jour EPG/Progression favoris", ex);
                }
                return;
            }
            case 2: {
                VideoPlayerActivity_TV activity = owner.activity;
                // No toast is shown once the activity is finishing or destroyed; 0 is
                // Toast.LENGTH_SHORT.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    android.widget.Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la), 0).show();
                }
                return;
            }
            case 3: {
                ChannelFavoritesManager manager = owner;
                long startTime = System.currentTimeMillis();
                ArrayList lists = ChannelFavoritesManager.buildItems(manager.loadFavorites());
                long endTime = System.currentTimeMillis();
                Log.d("ChannelFavManager", "[PERF-PRELOAD] Chargement initial favoris (base): " + (endTime - startTime) + "ms, nb favoris: " + lists.size());
                // The rebuilt list goes to the main thread, where the UI task uses it; the load
                // time is logged first.
                new Handler(Looper.getMainLooper()).post(new PlaylistUpdateTask(manager, lists, 3));
                return;
            }
            case 4: {
                ChannelFavoritesManager managerx = owner;
                Activity context = managerx.activity;
                if (!context.isFinishing() && !context.isDestroyed()) {
                    managerx.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 5: {
                ChannelFavoritesManager manager = owner;
                LinearLayoutManager lm = (LinearLayoutManager) manager.recyclerView.getLayoutManager();
                if (lm == null) return;

                int firstVisible = lm.findFirstVisibleItemPosition();
                int lastVisible = lm.findLastVisibleItemPosition();

                // The layout manager reports -1 when no row is laid out yet, so there is nothing
                // to fetch.
                if (firstVisible == -1 || lastVisible == -1) return;

                ArrayList tvgIds = new ArrayList<>();
                ArrayList positions = new ArrayList<>();
                ArrayList channels = ChannelFavoritesManager.extractChannelItems(manager.adapter.getCurrentList());

                for (int i = firstVisible; i <= lastVisible; i++) {
                    int itemType = manager.adapter.getItemViewType(i);
                    if (itemType == 1) {
                        int channelIndex = i;
                        // A row of type 0 at position 0 shifts every adapter position by one
                        // compared with the channel list; for example, adapter position 3 maps to
                        // channel index 2.
                        if (manager.adapter.getItemViewType(0) == 0) {
                            channelIndex = i - 1;
                        }

                        if (channelIndex >= 0 && channelIndex < channels.size()) {
                            FavoriteChannelItem item = (FavoriteChannelItem) channels.get(channelIndex);
                            // Channels without a tvgId are skipped; tvgIds and positions grow
                            // together, so the same index in both refers to the same row.
                            if (item != null && item.channel.tvgId != null) {
                                tvgIds.add(item.channel.tvgId);
                                positions.add(i);
                            }
                        }
                    }
                }

                // No EPG task is submitted when no visible row has a tvgId.
                if (!tvgIds.isEmpty()) {
                    androidx.emoji2.text.TripleTaskRunnable epgTask = new androidx.emoji2.text.TripleTaskRunnable(owner, tvgIds, positions, 18);
                    owner.executor.execute(epgTask);
                }

                return;
            }
            default: {
                ChannelFavoritesManager manager = owner;
                long startTime = System.currentTimeMillis();
                ArrayList lists = ChannelFavoritesManager.buildItems(manager.loadFavorites());
                long endTime = System.currentTimeMillis();
                Log.d("ChannelFavManager", "[PERF] Refresh background favoris: " + (endTime - startTime) + "ms");
                // The default mode does the same rebuild as mode 3 but posts the update with mode
                // 0.
                new Handler(Looper.getMainLooper()).post(new PlaylistUpdateTask(manager, lists, 0));
            }
        }
    }
}
