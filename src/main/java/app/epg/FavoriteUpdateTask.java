/*
 * Applies one favorite add or remove, for a film, a series or a channel, to the database, then
 * keeps the FavoritesManager's in-memory collections and its scheduled updates in step. Every
 * branch follows the same sequence. It reads the active user and playlist from SessionManager2,
 * stops if either is -1, and writes through the matching DAO. It then adds or removes the id in
 * one of the manager's collections, but only when the manager's loaded markers match the active
 * session. Last, it calls the manager's schedule method, with true for an add and false for a
 * remove.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import app.session.SessionManager2;

public final class FavoriteUpdateTask implements Runnable {
    public final FavoritesManager manager;
    /**
     * Key passed to the DAO for the film, series or channel, and the same value added to or
     * removed from the manager's collection.
     */
    public final int itemId;
    /**
     * Any value outside 0 to 4 reaches the default branch, so 5 and -1 both add a series favorite.
     */
    public final int opcode; // 0=addFilm, 1=addChannel, 2=removeFilm, 3=removeSerie, 4=removeChannel, other=addSerie

    public FavoriteUpdateTask(FavoritesManager mgr, int itemId, int opcode) {
        this.manager = mgr;
        this.itemId = itemId;
        this.opcode = opcode;
    }

    @Override
    public final void run() {
        switch (opcode) {
            case 0: {
                Context appContext = manager.appContext;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager2 sessionManager = SessionManager2.getInstance(appContext);
                    long userId = sessionManager.getActiveUserId();
                    long playlistId = sessionManager.getActivePlaylistId();
                    // -1 from either getter means there is no active session. The return leaves
                    // run entirely, so no row is written, no collection changes and nothing is
                    // scheduled or logged.
                    if (userId == -1 || playlistId == -1) return;
                    // The entity constructor takes (userId, playlistId, itemId), while the remove
                    // calls below take (itemId, userId, playlistId).
                    db.getMovieFavoriteDao().addFavorite(new MovieFavoriteEntity(userId, playlistId, itemId));
                    // The collection is touched only when channelsLoadedAt equals the active user
                    // and filmsLoadedAt equals the active playlist. For example, user 3 and
                    // playlist 7 with markers 3 and 7 update the collection, but markers 3 and 5
                    // leave only the database row changed.
                    if (manager.channelsLoadedAt == userId && manager.filmsLoadedAt == playlistId) {
                        // Film adds go into channelObservers, and film removals take from the same
                        // collection, so the pair stays consistent.
                        manager.channelObservers.add(itemId);
                        Log.d("FavoritesManager", "Film " + itemId + " ajouté au cache pour playlist active " + playlistId);
                    } else {
                        Log.d("FavoritesManager", "Film " + itemId + " ajouté aux favoris mais pas au cache (playlist différente)");
                    }
                    // Runs whichever cache branch was taken, and only after the DAO call returned
                    // without throwing.
                    manager.scheduleFilmUpdate(itemId, true);
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout du film favori", e);
                }
                break;
            }
            case 1: {
                Context appContext = manager.appContext;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager2 sessionManager = SessionManager2.getInstance(appContext);
                    long userId = sessionManager.getActiveUserId();
                    long playlistId = sessionManager.getActivePlaylistId();
                    if (userId == -1 || playlistId == -1) return;
                    // The channel DAO inserts through insertFavorite, while the film and series
                    // DAOs use addFavorite.
                    db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, itemId));
                    if (manager.channelsLoadedAt == userId && manager.filmsLoadedAt == playlistId) {
                        // Channels use serieObservers for both add and remove, matching the
                        // removal in opcode 4.
                        manager.serieObservers.add(itemId);
                        Log.d("FavoritesManager", "Chaîne " + itemId + " ajoutée au cache pour playlist active " + playlistId);
                    } else {
                        Log.d("FavoritesManager", "Chaîne " + itemId + " ajoutée aux favoris mais pas au cache (playlist différente)");
                    }
                    manager.scheduleChannelUpdate(itemId, true);
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout de la chaîne favorite", e);
                }
                break;
            }
            case 2: {
                Context appContext = manager.appContext;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager2 sessionManager = SessionManager2.getInstance(appContext);
                    long userId = sessionManager.getActiveUserId();
                    long playlistId = sessionManager.getActivePlaylistId();
                    if (userId == -1 || playlistId == -1) return;
                    // Removal is keyed by item, user and playlist, so the same film stays a
                    // favorite under other playlists.
                    db.getMovieFavoriteDao().removeFavorite(itemId, userId, playlistId);
                    if (manager.channelsLoadedAt == userId && manager.filmsLoadedAt == playlistId) {
                        manager.channelObservers.remove(itemId);
                        Log.d("FavoritesManager", "Film " + itemId + " supprimé du cache pour playlist active " + playlistId);
                    } else {
                        Log.d("FavoritesManager", "Film " + itemId + " supprimé des favoris mais pas du cache (playlist différente)");
                    }
                    // false tells the manager this was a removal; the film add passes true for the
                    // same item id.
                    manager.scheduleFilmUpdate(itemId, false);
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait du film favori", e);
                }
                break;
            }
            case 3: {
                Context appContext = manager.appContext;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager2 sessionManager = SessionManager2.getInstance(appContext);
                    long userId = sessionManager.getActiveUserId();
                    long playlistId = sessionManager.getActivePlaylistId();
                    if (userId == -1 || playlistId == -1) return;
                    db.getSerieFavoriteDao().removeFavorite(itemId, userId, playlistId);
                    if (manager.channelsLoadedAt == userId && manager.filmsLoadedAt == playlistId) {
                        // Series removal uses filmObservers, the same collection the default
                        // branch adds series to.
                        manager.filmObservers.remove(itemId);
                        Log.d("FavoritesManager", "Série " + itemId + " supprimée du cache pour playlist active " + playlistId);
                    } else {
                        Log.d("FavoritesManager", "Série " + itemId + " supprimée des favoris mais pas du cache (playlist différente)");
                    }
                    manager.scheduleSerieUpdate(itemId, false);
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait de la série favorite", e);
                }
                break;
            }
            case 4: {
                Context appContext = manager.appContext;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager2 sessionManager = SessionManager2.getInstance(appContext);
                    long userId = sessionManager.getActiveUserId();
                    long playlistId = sessionManager.getActivePlaylistId();
                    if (userId == -1 || playlistId == -1) return;
                    // Only the row for the active user and playlist is removed.
                    db.getChaineFavoriteDao().removeFavorite(itemId, userId, playlistId);
                    if (manager.channelsLoadedAt == userId && manager.filmsLoadedAt == playlistId) {
                        manager.serieObservers.remove(itemId);
                        Log.d("FavoritesManager", "Chaîne " + itemId + " supprimée du cache pour playlist active " + playlistId);
                    } else {
                        Log.d("FavoritesManager", "Chaîne " + itemId + " supprimée des favoris mais pas du cache (playlist différente)");
                    }
                    manager.scheduleChannelUpdate(itemId, false);
                } catch (Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait de la chaîne favorite", e);
                }
                break;
            }
            default: {
                Context appContext = manager.appContext;
                try {
                    AppDatabase db = AppDatabase.getInstance(appContext);
                    SessionManager2 sessionManager = SessionManager2.getInstance(appContext);
                    long userId = sessionManager.getActiveUserId();
                    long playlistId = sessionManager.getActivePlaylistId();
                    if (userId == -1 || playlistId == -1) return;
                    // Reached for every opcode not matched above, and uses the same session guard
                    // and marker check as the other branches.
                    db.getSerieFavoriteDao().addFavorite(new SerieFavoriteEntity(userId, playlistId, itemId));
                    if (manager.channelsLoadedAt == userId && manager.filmsLoadedAt == playlistId) {
                        manager.filmObservers.add(itemId);
                        Log.d("FavoritesManager", "Série " + itemId + " ajoutée au cache pour playlist active " + playlistId);
                    } else {
                        Log.d("FavoritesManager", "Série " + itemId + " ajoutée aux favoris mais pas au cache (playlist différente)");
                    }
                    // true marks an addition, as in opcodes 0 and 1.
                    manager.scheduleSerieUpdate(itemId, true);
                } catch (Exception e) {
                }
                break;
            }
        }
    }
}
