/*
 * Defers one of two activity actions into a Runnable, and the kind set by the constructor picks
 * which one runs. Kind 0 is built for the films screen. It adds the item with the given id to a
 * group, and gives that call a follow-up task that selects the group plus an error task. Kind 1 is
 * built for the global search screen. It passes the active user, id, name, category, current time
 * and type string to the suggestions manager, and if that throws it posts an error notifier back
 * to the UI thread.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.session.SessionManager2;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final BaseActivity activity;
    public final long id;
    public final Object payload;
    public final String name;
    public final String category;

    /**
     * Kind 0 keeps the group in payload and kind 1 keeps the type string there. run casts payload
     * back by kind, so each constructor must stay paired with its kind.
     */
    public ActivityTask(FilmsActivity activity, GroupEntity group, long id, String name, String category) {
        this.kind = 0;
        this.activity = activity;
        this.payload = group;
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public ActivityTask(GlobalSearchActivity activity, long id, String name, String category, String type) {
        this.kind = 1;
        this.activity = activity;
        this.id = id;
        this.name = name;
        this.category = category;
        this.payload = type;
    }

    @Override
    public final void run() {
        BaseActivity baseActivity = this.activity;
        Object obj = this.payload;
        switch (this.kind) {
            case 0:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE;
                FilmsActivity filmsActivity = (FilmsActivity) baseActivity;
                filmsActivity.addItemToGroup((GroupEntity) obj, false, Long.valueOf(this.id), new GroupSelectTask(filmsActivity, (GroupEntity) obj, this.name, this.category, 0), new FilmsLoadErrorTask(filmsActivity, 10));
                break;
            default:
                long j = this.id;
                String str = this.name;
                String str2 = this.category;
                String str3 = (String) obj;
                int i = GlobalSearchActivity.FILTER_MOVIES;
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) baseActivity;
                try {
                    // The time is read when run executes, not when the task was built.
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    globalSearchActivity.suggestionsManager.search(SessionManager2.getInstance(globalSearchActivity).getActiveUserId(), j, str, str2, 0, jCurrentTimeMillis, str3);
                    break;
                } catch (Exception e) {
                    // The error notifier goes through runOnUiThread, so its UI work happens on the
                    // main thread whichever thread ran this task.
                    globalSearchActivity.runOnUiThread(new SearchErrorNotifier(globalSearchActivity, e, 0));
                    break;
                }
        }
    }
}
