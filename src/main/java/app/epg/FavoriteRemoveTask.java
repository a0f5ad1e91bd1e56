/*
 * Runnable that removes a channel from the favorites of the active user and playlist and posts any
 * UI follow-up to the main looper. Modes 0 and 1 both delete the favorite from the database. Mode
 * 1 then posts a new task in mode 2, which shows a confirmation toast and refreshes the list at
 * the stored position. On a database error, mode 0 posts a DelayedFocusRunnable and mode 1 posts a
 * FavoritesTask2 instead.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.session.SessionManager2;
import com.albevo.wave_iptv.ChaineTVEntity;

public final class FavoriteRemoveTask implements Runnable {
    public final ChaineTVEntity channel;
    public final ChannelFavoritesManager owner;
    public final int position;
    public final int mode;

    public FavoriteRemoveTask(ChannelFavoritesManager manager, ChaineTVEntity channel, int position, int mode) {
        this.mode = mode;
        this.owner = manager;
        this.channel = channel;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {

            // Mode 0 only logs a successful removal and shows nothing to the user.
            case 0: {
                ChaineTVEntity localChannel = this.channel;
                ChannelFavoritesManager localList = this.owner;
                Context localContext = localList.activity;
                // The ids come from the session; -1 for either skips the removal and posts nothing
                // at all.
                long localUserId = SessionManager2.getInstance(localContext.getApplicationContext()).getActiveUserId();
                long localPlaylistId = SessionManager2.getInstance(localContext.getApplicationContext()).getActivePlaylistId();
                if (localUserId != -1 && localPlaylistId != -1) {
                    try {
                        localList.database.getChaineFavoriteDao().removeFavorite(localChannel.id, localUserId, localPlaylistId);
                        Log.d("ChannelFavManager", "Favori supprimé de la DB: " + localChannel.getDisplayName());
                    } catch (Exception e) {
                        Log.e("ChannelFavManager", "Erreur lors de la suppression du favori de la DB", e);
                        new Handler(Looper.getMainLooper()).post(new DelayedFocusRunnable(localList, this.position, 1));
                    }
                }
                return;
            }
            case 1: {
                ChaineTVEntity localChannel = this.channel;
                int localPosition = this.position;
                ChannelFavoritesManager localList = this.owner;
                Context localContext = localList.activity;
                long localUserId = SessionManager2.getInstance(localContext.getApplicationContext()).getActiveUserId();
                long localPlaylistId = SessionManager2.getInstance(localContext.getApplicationContext()).getActivePlaylistId();
                if (localUserId != -1 && localPlaylistId != -1) {
                    try {
                        localList.database.getChaineFavoriteDao().removeFavorite(localChannel.id, localUserId, localPlaylistId);
                        // The toast and refresh are posted only after removeFavorite returns, so
                        // the list refreshes once the row is gone from the database.
                        new Handler(Looper.getMainLooper()).post(new FavoriteRemoveTask(localList, localChannel, localPosition, 2));
                    } catch (Exception e) {
                        Log.e("ChannelFavManager", "Erreur lors de la suppression du favori de la DB", e);
                        new Handler(Looper.getMainLooper()).post(new FavoritesTask2(localList, 2));
                    }
                }
                return;
            }
            default: {
                ChannelFavoritesManager list = this.owner;
                Activity activity = list.activity;
                // The posted task may run after the screen has closed, so the toast and refresh
                // are skipped when the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Toast.makeText(activity, "'" + this.channel.getDisplayName() + "' supprimé des favoris", Toast.LENGTH_SHORT).show();
                    list.refresh(this.position);
                }
                return;
            }
        }
    }
}
