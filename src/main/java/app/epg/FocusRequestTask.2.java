package app.epg;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Runnable whose mode picks the action: 0 only logs when focus is not on targetView, and any other
 * value puts focus back on targetView.
 */
public final class FocusRequestTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final View targetView;

    @Override
    public final void run() {
        View view = this.targetView;
        FilmsActivity filmsActivity = this.activity;
        switch (this.mode) {
            default: {
                RecyclerView recyclerView;
                // For the activity's list, focusedIndex reaches o0 only when an adapter is set and
                // 0 <= focusedIndex < item count. FilmsUiTask 22 is posted either way.
                if (view == (recyclerView = filmsActivity.recyclerView)) {
                    if (filmsActivity.focusedIndex >= 0 && recyclerView.getAdapter() != null && filmsActivity.focusedIndex < filmsActivity.recyclerView.getAdapter().getItemCount()) {
                        filmsActivity.recyclerView.o0(filmsActivity.focusedIndex);
                    }
                    filmsActivity.recyclerView.post(new FilmsUiTask(filmsActivity, 22));
                    return;
                }
                // Any other non-null view just requests focus; a null target does nothing.
                if (view == null) return;
                view.requestFocus();
                return;
            }
            case 0: {
                // Mode 0 never moves focus; it only logs the view that holds it, or null.
                View currentFocus = filmsActivity.getCurrentFocus();
                if (currentFocus != view) {
                    String message = "\ud83d\udea8 ALERTE BACK - Focus perdu ! Actuel: ";
                    if (currentFocus != null) {
                        String withClass = message + currentFocus.getClass().getSimpleName();
                        String idPart = " (ID: " + currentFocus.getId() + ")";
                        message = withClass + idPart;
                    } else {
                        message = message + "null";
                    }
                    Log.e("FilmsActivity", message);
                }
            }
        }
    }

    public FocusRequestTask(FilmsActivity filmsActivity, View view, int mode) {
        this.mode = mode;
        this.activity = filmsActivity;
        this.targetView = view;
    }
}
