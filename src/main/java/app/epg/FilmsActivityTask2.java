/*
 * Passes the stored channels, title, flag, group id and callback to FilmsActivity.updateGroups
 * when run. Both mode branches make exactly the same call, so the mode value does not change what
 * happens.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

public final class FilmsActivityTask2 implements Runnable {

    public final int mode;
    public final FilmsActivity activity;
    public final ArrayList channels;
    public final String title;
    public final boolean flag;
    public final long groupId;
    /**
     * The callback is passed on unchanged to updateGroups.
     */
    public final FilmsActionTask callback;

    public FilmsActivityTask2(FilmsActivity activity, ArrayList channels, String title, boolean flag, long groupId, FilmsActionTask callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.channels = channels;
        this.title = title;
        this.flag = flag;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                activity.updateGroups(channels, title, flag, groupId, callback);
                return;
            }
            default: {
                activity.updateGroups(channels, title, flag, groupId, callback);
            }
        }
    }
}
