/*
 * Prepares film data for a films screen and hands the results to the activity's main handler. Mode
 * 0 already has a list: it calls preloadMediaGroupCounts, then posts FilmsActivityTask2 with a
 * copy of that list. Mode 1 loads the groups for a category from AppDatabase, preloads the counts
 * and posts FilmsLoadTask3; on any exception it posts ActivityAction instead. The flag, request id
 * and callback pass through unchanged to whichever task is posted.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.List;

public final class FilmsLoadTask2 implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final FilmsActionTask callback;
    public final String category;
    public final boolean flag;
    /**
     * Holds a List in mode 0 and a String in mode 1; run casts it to match, so its type follows
     * the constructor used.
     */
    public final Object items;
    public final long requestId;

    public FilmsLoadTask2(FilmsActivity filmsActivity, String str, String str2, boolean z, long j, FilmsActionTask loadCallback) {
        // Mode 1 constructor: str2 is kept in items and later reaches FilmsLoadTask3 as its String
        // argument.
        this.mode = 1;
        this.activity = filmsActivity;
        this.category = str;
        this.items = str2;
        this.flag = z;
        this.requestId = j;
        this.callback = loadCallback;
    }

    public FilmsLoadTask2(FilmsActivity filmsActivity, List list, String str, boolean z, long j, FilmsActionTask loadCallback) {
        this.mode = 0;
        this.activity = filmsActivity;
        this.items = list;
        this.category = str;
        this.flag = z;
        this.requestId = j;
        this.callback = loadCallback;
    }

    @Override
    public final void run() {
        Object obj = this.items;
        switch (this.mode) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                filmsActivity.preloadMediaGroupCounts();
                // A new ArrayList is posted so the main-handler task gets its own list rather than
                // the caller's; the elements themselves are shared.
                this.activity.mainHandler.post(new FilmsActivityTask2(this.activity, new ArrayList<>((List) obj), this.category, this.flag, this.requestId, this.callback, 0));
                return;
            default:
                String str = this.category;
                String str2 = (String) obj;
                boolean z = this.flag;
                long j = this.requestId;
                FilmsActionTask loadCallback = this.callback;
                FilmsActivity filmsActivity2 = this.activity;
                try {
                    List groups = filmsActivity2.loadGroups(AppDatabase.getInstance(filmsActivity2), str);
                    // The loaded groups are copied into a new list before posting, as in mode 0.
                    ArrayList groupsCopy = new ArrayList<>(groups);
                    filmsActivity2.preloadMediaGroupCounts();
                    filmsActivity2.mainHandler.post(new FilmsLoadTask3(filmsActivity2, str2, groupsCopy, str, z, j, loadCallback));
                    return;
                } catch (Exception unused) {
                    // A failure in loading or preloading still posts a task to the main handler,
                    // ActivityAction with the same callback, flag and request id, so both paths
                    // end with a post.
                    filmsActivity2.mainHandler.post(new ActivityAction(filmsActivity2, loadCallback, z, j));
                    return;
                }
        }
    }
}
