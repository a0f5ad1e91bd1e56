/*
 * Observer for the playlist management screen, where kind 0 handles playlist lists and any other
 * kind handles message strings. A list is sorted with PlaylistComparator keyed on the active
 * playlist id and handed to the adapter, then a ManagementUiUpdater is posted to the recycler; a
 * message is shown as a long toast.
 */
package app.epg;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.PlaylistManagementActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaylistObserver3 implements Observer {
    public final int kind;
    public final PlaylistManagementActivity activity;

    public PlaylistObserver3(PlaylistManagementActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        PlaylistManagementActivity activity = this.activity;
        switch (kind) {
            case 0:
                List list = (List) obj;
                if (list != null) {
                    long currentUserId = activity.userSession.getActivePlaylistId();
                    // Sorts a copy, so the list passed in keeps its order; the active playlist
                    // goes first.
                    ArrayList arrayList = new ArrayList<>(list);
                    Collections.sort(arrayList, new PlaylistComparator(currentUserId));
                    activity.adapter.replaceItems(arrayList);
                } else {
                    // A null list clears the adapter instead of keeping stale rows, and the UI
                    // update below still runs.
                    activity.adapter.replaceItems(new ArrayList<>());
                }
                activity.playlistRecycler.post(new ManagementUiUpdater(activity, 3));
                return;
            default:
                String str = (String) obj;
                // Null or empty messages show nothing.
                if (str != null && !str.isEmpty()) {
                    Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
                }
                return;
        }
    }
}
