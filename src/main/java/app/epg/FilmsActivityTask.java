/*
 * Carries out many FilmsActivity actions chosen by opcode, and several opcodes queue further
 * instances of this class, so the actions chain together. Opcode 0 reads the active playlist and
 * posts either a FilmsLoadTask with its credentials or opcode 8 to the main handler. Opcode 1
 * invalidates the media count caches and then runs opcode 9 on the UI thread. Most other opcodes
 * show a toast, switch the view to history, favorites or an empty state, or move focus.
 */
package app.epg;

import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.HashMap;

public final class FilmsActivityTask implements Runnable {
    public final FilmsActivity activity;
    public final int opcode;

    public FilmsActivityTask(FilmsActivity a, int i) { this.activity = a; this.opcode = i; }

    @Override public final void run() {
        switch (opcode) {
            case 0: {
                FilmsActivity act = activity;
                // The active playlist id comes from connectivityMonitor, and the matching row is
                // read from the playlist DAO.
                long playlistId = act.connectivityMonitor.getActivePlaylistId();
                PlaylistEntity playlist = act.database.getPlaylistDao().getPlaylist(playlistId);
                // Only a playlist whose type is exactly "id" goes on. A missing row or any other
                // type falls back to loadInitialContent through opcode 8.
                if (playlist == null || !"id".equals(playlist.getType())) {
                    act.mainHandler.post(new FilmsActivityTask(act, 8));
                    return;
                }
                String url = playlist.getServerUrl();
                String username = playlist.getUsername();
                String password = playlist.getPassword();
                // All three credentials must be present; if any one is null, the same fallback to
                // opcode 8 is used.
                if (url == null || username == null || password == null) {
                    act.mainHandler.post(new FilmsActivityTask(act, 8));
                    return;
                }
                act.mainHandler.post(new FilmsLoadTask(act, url, username, password, 0));
                break;
            }

            case 1: {
                FilmsActivity act = activity;
                // The caches are cleared and isCancelled is reset before opcode 9 calls
                // loadMediaData.
                MediaGroupCountCache.invalidateCaches();
                act.isCancelled = false;
                activity.runOnUiThread(new FilmsActivityTask(act, 9));
                break;
            }
            case 2:
                // Counts are requested before the media data.
                activity.loadMediaCounts();
                activity.loadMediaData();
                break;

            case 3:
                // Opcodes 3, 4 and 6 differ only in their toast text; all of them call
                // showHistory.
                FilmsActivity f = activity;
                Toast.makeText(f, f.getString(R.string.toast_affichage_de_tout_lhistorique), Toast.LENGTH_SHORT).show();
                f.showHistory();
                break;

            case 4:
                Toast.makeText(activity, activity.getString(R.string.toast_affichage_des_films_de_lhistorique), Toast.LENGTH_SHORT).show();
                activity.showHistory();
                break;

            case 5:
                activity.showEmptyState("Erreur de session");
                Toast.makeText(activity, activity.getString(R.string.toast_session_invalide), Toast.LENGTH_SHORT).show();
                break;

            case 6:
                Toast.makeText(activity, activity.getString(R.string.toast_affichage_des_sries_de_lhistorique), Toast.LENGTH_SHORT).show();
                activity.showHistory();
                break;

            case 7:
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_du_chargement_des_groupes), Toast.LENGTH_SHORT).show();
                // Empty collections are passed so the film list is replaced by an empty one after
                // the error toast.
                activity.applyFilmList(new HashMap<>(), new ArrayList<>());
                break;
            case 8:
                activity.loadInitialContent();
                break;
            case 9:
                activity.loadMediaData();
                break;
            case 10:
                // The switch body is a single scope, so this act variable is visible to the later
                // case labels. Each of those assigns it before use.
                FilmsActivity act = activity;
                View strip2 = act.findStaticMenuIcon();
                if (strip2 != null) strip2.requestFocus();
                break;
            // Opcodes 11 and 12 are identical. Unlike opcode 8, both skip loadInitialContent once
            // the activity is finishing or destroyed.
            case 11:
                act = activity;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    act.loadInitialContent();
                }
                break;
            case 12:
                act = activity;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    act.loadInitialContent();
                }
                break;
            case 13:
                FilmsActivity b = activity;
                // The detail panel is hidden only when hasSavedScroll is set.
                if (b.hasSavedScroll) b.hideDetailPanel();
                break;
            case 14:
                act = activity;
                View strip = act.findStaticMenuIcon();
                if (strip != null) {
                    strip.requestFocus();
                    // Focus moves to the icon first, and FilmsFocusTask runs 100 ms later with the
                    // same view. Nothing is posted when no icon is found.
                    act.mainHandler.postDelayed(new FilmsFocusTask(act, strip, 0), 100L);
                }
                break;

            case 15:
                Toast.makeText(activity, activity.getString(R.string.toast_affichage_des_sries_favorites), Toast.LENGTH_SHORT).show();
                activity.showFavorites();
                break;

            case 16:
                Toast.makeText(activity, activity.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
                activity.showEmptyMessage();
                break;

            case 17:
                Toast.makeText(activity, activity.getString(R.string.toast_error_loading_favorites), Toast.LENGTH_SHORT).show();
                break;

            case 18:
                Toast.makeText(activity, activity.getString(R.string.toast_affichage_de_tous_les), Toast.LENGTH_SHORT).show();
                activity.showFavorites();
                break;

            case 19:
                Toast.makeText(activity, activity.getString(R.string.toast_affichage_des_films_favoris), Toast.LENGTH_SHORT).show();
                activity.showFavorites();
                break;

            case 20:
                activity.showEmptyState("Erreur de session");
                Toast.makeText(activity, activity.getString(R.string.toast_user_session_error), Toast.LENGTH_SHORT).show();
                break;

            case 21:
                activity.showEmptyState("Erreur chargement historique");
                Toast.makeText(activity, activity.getString(R.string.toast_error_loading_history), Toast.LENGTH_SHORT).show();
                if (activity.historyAdapter != null) {
                    activity.historyAdapter.updateItems(new ArrayList<>());
                    // notifyDataSetChanged is called only when the clear-button flag actually
                    // changes from true to false.
                    if (activity.historyAdapter.showClearButton) {
                        activity.historyAdapter.showClearButton = false;
                        activity.historyAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case 22:
                Toast.makeText(activity, activity.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();

                break;
            case 23:
                Toast.makeText(activity, activity.getString(R.string.toast_all_favorites_deleted), Toast.LENGTH_SHORT).show();
                // The list is reloaded only while the "Favoris" category is shown, but the clear
                // button is updated in every case.
                if (activity.currentCategory != null && activity.currentCategory.equals("Favoris")) {
                    activity.loadMediaData();
                }
                activity.updateClearButton();
                break;

            case 24:
                Toast.makeText(activity, activity.getString(R.string.toast_error_deleting_favorites), Toast.LENGTH_SHORT).show();
                break;

            case 25: {
                act = activity;
                act.recyclerView.scrollToPosition(0);
                // getChildAt(0) can be null if the list has not been laid out after the scroll,
                // and then no view takes focus.
                View v = act.recyclerView.getChildAt(0);
                if (v != null) v.requestFocus();
                break;
            }

            case 26: {
                act = activity;
                // findViewByPosition(0) returns null when row 0 is not laid out, so focus falls
                // back to the recycler itself.
                View cachedChild = act.filmsMenuRecycler.getLayoutManager().findViewByPosition(0);
                if (cachedChild != null) {
                    cachedChild.requestFocus();
                } else {
                    act.filmsMenuRecycler.requestFocus();
                }
                break;
            }

            case 27: {
                act = activity;
                if (act.recyclerView.getAdapter() != null
                        && act.recyclerView.getAdapter().getItemCount() > 0) {
                    // First history entry, skipping the optional clear button row
                    Object link = null;
                    {
                        // Adapter row of the first entry: 1 when the clear button occupies row 0,
                        // otherwise 0.
                        int position = act.historyAdapter.showClearButton ? 1 : 0;
                        synchronized (act.historyAdapter.historyLock) {
                            boolean hasClearBtn = act.historyAdapter.showClearButton;
                            if (!hasClearBtn || position != 0 || act.historyAdapter.items.isEmpty()) {
                                // Traces: with the button shown and items [A, B], position 1 gives
                                // index 0, so A is opened. Without the button, index 0 also gives
                                // A. With the button shown and no items, index 1 is out of range
                                // and link stays null.
                                int listIndex = (act.historyAdapter.showClearButton && !act.historyAdapter.items.isEmpty()) ? position - 1 : position;
                                if (listIndex >= 0 && listIndex < act.historyAdapter.items.size()) {
                                    link = act.historyAdapter.items.get(listIndex);
                                }
                            }
                        }
                    }
                    // openEntity runs only when an entry was found; the counter reset and the
                    // focus on row 0 happen either way.
                    if (link != null) act.openEntity(link);
                    act.updateCounter(0);
                    View cachedChild = act.recyclerView.getLayoutManager().findViewByPosition(0);
                    if (cachedChild != null) cachedChild.requestFocus();
                }
                break;
            }
            default:
                // Shows the same toast as opcode 22 and opcode 16, but with no change to the view.
                Toast.makeText(activity, activity.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
