/*
 * Deferred step that records the groups loaded for one content type and then forwards them to the
 * activity. It stores a copy of the list under typeKey in groupsByType. It then calls updateGroups
 * with the list, the selected group, the refresh flag, the request time and the callback.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

public final class FilmsLoadTask3 implements Runnable {
    public final FilmsActivity activity;
    public final String typeKey;
    public final ArrayList groups;
    public final String selectedGroup;
    public final boolean refresh;
    public final long requestTime;
    public final FilmsActionTask callback;

    public FilmsLoadTask3(final FilmsActivity filmsActivity, final String typeKey, final ArrayList groups, final String selectedGroup, final boolean refresh, final long requestTime, final FilmsActionTask callback) {
        this.activity = filmsActivity;
        this.typeKey = typeKey;
        this.groups = groups;
        this.selectedGroup = selectedGroup;
        this.refresh = refresh;
        this.requestTime = requestTime;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final ArrayList groups = this.groups;
        // The cache gets its own copy, so later changes to the passed list do not alter the cached
        // entry. The cache is written before updateGroups runs.
        this.activity.groupsByType.put(this.typeKey, new ArrayList<>(groups));
        this.activity.updateGroups(groups, this.selectedGroup, this.refresh, this.requestTime, this.callback);
    }
}
