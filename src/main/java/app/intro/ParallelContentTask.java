package app.intro;

import android.util.Log;

import com.albevo.wave_iptv.entity.GroupEntity;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * Imports one Xtream content type of a playlist load, so the three types run side by side. Kind 0
 * is films, 1 series and 2 live channels.
 */
public final class ParallelContentTask implements Runnable {
    public final LoadM3UTask task;
    public final JSONArray items;
    public final HashMap<String, GroupEntity> groups;
    public final int total;
    public final int kind;

    public ParallelContentTask(LoadM3UTask task, JSONArray items, HashMap<String, GroupEntity> groups, int total, int kind) {
        this.task = task;
        this.items = items;
        this.groups = groups;
        this.total = total;
        this.kind = kind;
    }

    /** The series task. */
    public ParallelContentTask(LoadM3UTask task, HashMap<String, GroupEntity> groups, int total, JSONArray seriesItems) {
        this(task, seriesItems, groups, total, 1);
    }

    @Override
    public final void run() {
        Log.d("LoadM3UTask", "PARALLEL: type " + kind + ", " + total + " éléments");
        switch (kind) {
            case 0:
                task.processVodFilms(items, groups);
                return;
            case 1:
                task.processSeries(items, groups);
                return;
            default:
                task.processLiveChannels(items, groups);
        }
    }
}
