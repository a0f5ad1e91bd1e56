/*
 * Runs one of five unrelated steps picked by kind, and casts owner, b and c to whatever that kind
 * needs; the kinds share no state. Kind 3 reads the database and hands its result back through the
 * given Handler. Kind 5 defers focus through the RecyclerView's own message queue. Kind 4 checks
 * that its fragment is still attached before it touches any view.
 */
package androidx.media3.exoplayer.video;

import android.os.Handler;
import android.util.Log;

import androidx.leanback.widget.GroupRepositoryOrReport;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.haxapps.waveiptv.R;

import java.util.List;

/**
 * A background or posted step, chosen by kind: the chosen playlist of a profile made active (2),
 * a film loaded and shown (3), the measured server speed shown (4), the current playlist focused
 * in the choice dialog (5), a custom group deleted with its entries (6).
 */
public final class DeferredStepRunnable implements Runnable {
    /**
     * The types of owner, b and c depend on kind, and run() casts them without checks, so a
     * mismatch throws ClassCastException.
     */
    public final Object owner;
    public final Object b;
    public final Object c;
    public final int kind;

    public DeferredStepRunnable(Object owner, Object b, Object c, int kind) {
        this.owner = owner;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                ProfileSelectionViewModel viewModel = (ProfileSelectionViewModel) owner;
                PlaylistEntity playlist = (PlaylistEntity) b;
                long profileId = (Long) c;
                // The playlist is marked active in the database first, then the session is pointed
                // at the same id; c must be a boxed Long, which is unboxed above.
                viewModel.playlistDao.setActivePlaylist(profileId, playlist.getPlaylistId());
                viewModel.updateSession(profileId, playlist.getPlaylistId());
                // postValue, unlike setValue, may be called off the main thread, and observers see
                // true on a later main-thread pass.
                viewModel.isLoading.postValue(true);
                return;
            }
            case 3: {
                FilmsActivity activity = (FilmsActivity) owner;
                long movieId = (Long) b;
                Handler handler = (Handler) c;
                // The id is narrowed to int for the lookup, e.g. 123 stays 123, but an id above
                // Integer.MAX_VALUE would wrap to a different number.
                FilmEntity film = AppDatabase.getInstance(activity.getApplicationContext()).getFilmDao().findFilmById((int) movieId);
                // A missing film is only logged; nothing is posted, so the screen keeps what it
                // already showed.
                if (film == null) {
                    Log.w("FilmsActivity", "loadFilmAsync: film " + movieId + " introuvable");
                    return;
                }
                // showFilmDetails runs on the Handler's thread, not on the thread that did the
                // lookup.
                handler.post(() -> activity.showFilmDetails(film));
                return;
            }
            case 4: {
                PlaylistGeneralFragment fragment = (PlaylistGeneralFragment) owner;
                // getString needs an attached fragment and throws otherwise, so a result that
                // arrives after the fragment has left is dropped.
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.setServerStatus(fragment.getString(R.string.text_ok), "#4CAF50");
                // Reads as speed then latency, e.g. b "8 Mbps" and c 42 give "8 Mbps (42 ms)".
                fragment.serverSpeedView.setText(b + " (" + c + " ms)");
                fragment.authStatusView.setText(fragment.getString(R.string.text_succes));
                fragment.networkStatusView.setText(fragment.currentNetworkName());
                return;
            }
            case 5: {
                ProfileSelectionActivity activity = (ProfileSelectionActivity) owner;
                long currentPlaylistId = (Long) b;
                RecyclerView list = (RecyclerView) c;
                List<?> playlists = activity.profiles;
                int index = 0;
                // Takes the first PlaylistEntity whose id matches and skips other item types; with
                // no match or a null list, index stays 0, the first row.
                for (int i = 0; playlists != null && i < playlists.size(); i++) {
                    Object item = playlists.get(i);
                    if (item instanceof PlaylistEntity && ((PlaylistEntity) item).getPlaylistId() == currentPlaylistId) {
                        index = i;
                        break;
                    }
                }
                int target = index;
                // Scrolling first lets the list lay out the target row, and the posted task runs
                // after that layout; if the holder is still not bound, focus is left as it was.
                list.scrollToPosition(target);
                list.post(() -> {
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(target);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    }
                });
                return;
            }
            default: {
                // Kind 6, inside the caller's transaction.
                GroupRepositoryOrReport repository = (GroupRepositoryOrReport) owner;
                GroupEntity group = (GroupEntity) c;
                ((CustomGroupEntryDao) repository.c).deleteGroupEntries((Long) b);
                ((GroupDao) repository.b).removeGroup(group);
                return;
            }
        }
    }
}
