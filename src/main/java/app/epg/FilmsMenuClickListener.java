/*
 * Handles the options dialog of the films screen. The kind selects either clearing watch history
 * or favorites in the background, or setting the activity's contentFilter or historyFilter to
 * "all", "films" or "series". Every branch dismisses the dialog first. Filter branches write the
 * new value, then queue a FilmsActivityTask only when the value actually changed, so picking the
 * current filter again does nothing more. Clear branches show a toast and run a FilmsCleanupTask
 * on a new single-thread executor.
 */
package app.epg;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * OnClickListener for the menu items of FilmsActivity: clearing history or
 * favorites, and choosing one of the two "all" / "films" / "series" filters.
 */
public final class FilmsMenuClickListener implements View.OnClickListener {

 
    public final FilmsActivity activity;
    public final AlertDialog dialog;
    public final int kind;

    public FilmsMenuClickListener(FilmsActivity activity,
            AlertDialog dialog, int kind) {
        this.kind    = kind;
        this.activity = activity;
        this.dialog  = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {

            // Kinds 2 to 4 set contentFilter and queue tasks 18, 19 and 15. Kinds 5 and 6 set
            // historyFilter and queue tasks 3 and 4. The default sets historyFilter to series and
            // queues task 6.
            case 2: { // content filter: all
                String prev = activity.contentFilter;
                activity.contentFilter = "all";
                dialog.dismiss();
                // prev.equals is called on the old value, so contentFilter must be non-null before
                // the first click.
                if (!prev.equals("all")) {
                    // onClick runs on the UI thread, and runOnUiThread then runs the task at once,
                    // not later.
                    activity.runOnUiThread(new FilmsActivityTask(activity, 18));
                }
                break;
            }
            case 3: { // content filter: films
                String prev = activity.contentFilter;
                activity.contentFilter = "films";
                dialog.dismiss();
                if (!prev.equals("films")) {
                    activity.runOnUiThread(new FilmsActivityTask(activity, 19));
                }
                break;
            }
            case 4: { // content filter: series
                String prev = activity.contentFilter;
                activity.contentFilter = "series";
                dialog.dismiss();
                if (!prev.equals("series")) {
                    activity.runOnUiThread(new FilmsActivityTask(activity, 15));
                }
                break;
            }
            case 5: { // type filter: all
                String prev = activity.historyFilter;
                activity.historyFilter = "all";
                dialog.dismiss();
                if (!prev.equals("all")) {
                    activity.runOnUiThread(new FilmsActivityTask(activity, 3));
                }
                break;
            }
            case 6: { // type filter: films
                String prev = activity.historyFilter;
                activity.historyFilter = "films";
                dialog.dismiss();
                if (!prev.equals("films")) {
                    activity.runOnUiThread(new FilmsActivityTask(activity, 4));
                }
                break;
            }
            // The default is written before cases 0 and 1, but a switch matches by value, so kinds
            // 0 and 1 still reach their own cases. The default takes kind 7 and any other value
            // not listed.
            default: { // type filter: series
                String prev = activity.historyFilter;
                activity.historyFilter = "series";
                dialog.dismiss();
                if (!prev.equals("series")) {
                    activity.runOnUiThread(new FilmsActivityTask(activity, 6));
                }
                break;
            }
            case 0: { // CLEAR_HISTORY
                dialog.dismiss();
                Toast.makeText(activity,
                        activity.getString(R.string.toast_removing_history),
                        Toast.LENGTH_SHORT).show();

                // Each click creates its own executor. The same executor is handed to the cleanup
                // task and also runs it.
                ExecutorService clearHistory_Executor = Executors.newSingleThreadExecutor();

                // The future from runAsync is not kept, so nothing here sees the task finish or
                // fail.
                CompletableFuture.runAsync(new FilmsCleanupTask(activity, clearHistory_Executor, 1), clearHistory_Executor);
                break;
            }
            case 1: { // CLEAR_FAVORITES
                dialog.dismiss();
                Toast.makeText(activity,
                        activity.getString(R.string.toast_removing_favorites),
                        Toast.LENGTH_SHORT).show();

                ExecutorService clearFavoritesMenuClickExecutor = Executors.newSingleThreadExecutor();

                CompletableFuture.runAsync(new FilmsCleanupTask(activity, clearFavoritesMenuClickExecutor, 0), clearFavoritesMenuClickExecutor);
                break;
            }
        }
    }

   
}
