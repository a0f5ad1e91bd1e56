/*
 * Runs one of two steps for FilmsActivity around a PIN-checked group, chosen by which constructor
 * built it. Mode 0 reads the group by id from AppDatabase and hands it, with the id and PIN, to a
 * BackgroundTask2 on the UI thread. Mode 1 calls loadGroup with the PIN, the id, true and a
 * FilmsActionTask for the same group.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.background.BackgroundTask2;

public final class GroupPinRunnable implements Runnable {
    public final int mode;

    public final FilmsActivity activity;

    public final String pin;
    public final long groupId;

    /**
     * The argument order picks the mode: (long, String) builds mode 0, and (String, long) below
     * builds mode 1.
     */
    public GroupPinRunnable(FilmsActivity filmsActivity, long group, String pin) {
        this.mode = 0;
        this.activity = filmsActivity;
        this.groupId = group;
        this.pin = pin;
    }

    public GroupPinRunnable(FilmsActivity filmsActivity, String pin, long group) {
        this.mode = 1;
        this.activity = filmsActivity;
        this.pin = pin;
        this.groupId = group;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        switch (this.mode) {
            case 0:
                long groupId = this.groupId;

                FilmsActivity filmsActivity = this.activity;
                GroupEntity group = null;
                try {
                    group = AppDatabase.getInstance(filmsActivity.getApplicationContext()).getGroupDao().getGroupById(groupId);
                } catch (Exception e) {
                    Log.e("FadeMove", "Erreur lors de la r\u00e9cup\u00e9ration du groupe pour le contr\u00f4le PIN", e);
                }
                // This runs even when the lookup failed, in which case the UI step receives a null
                // group.
                filmsActivity.runOnUiThread(new BackgroundTask2(filmsActivity, group, groupId, this.pin));
                return;

            default:
                FilmsActivity filmsActivity2 = this.activity;
                // i is 0 at this point, so the task is built with 0 as its last argument.
                FilmsActionTask task = new FilmsActionTask(filmsActivity2, this.groupId, i);
                filmsActivity2.loadGroup(this.pin, this.groupId, true, task);
                return;
        }
    }
}
