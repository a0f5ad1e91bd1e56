/*
 * Key listener for the history popup and its rows that acts only on key-down. Kind 0 closes the
 * adapter popup on Back or Escape and consumes the key. Other kinds hand D-pad up and down to the
 * films activity's grid navigation when the row sits directly in a RecyclerView, and return its
 * result. Every other case returns false, so the view's default key handling continues.
 */
package app.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class KeyHandler implements View.OnKeyListener {
    public final FilmHistoryAdapter adapter;

    public final int kind;


    public KeyHandler(FilmHistoryAdapter filmHistoryAdapter, int i) {
        this.kind = i;
        this.adapter = filmHistoryAdapter;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        FilmsActivity filmsActivity;
        switch (this.kind) {
            case 0:
                FilmHistoryAdapter filmHistoryAdapter = this.adapter;
                filmHistoryAdapter.getClass();
                // 0 is KeyEvent.ACTION_DOWN, so the matching key-up falls through and returns
                // false.
                if (keyEvent.getAction() == 0) {
                    // Back or Escape closes the popup
                    if (i == 4 || i == 111) {
                        filmHistoryAdapter.dismissPopup();
                        return true;
                    }
                }
                return false;
            default:
                FilmHistoryAdapter filmHistoryAdapter2 = this.adapter;
                filmHistoryAdapter2.getClass();
                if (keyEvent.getAction() == 0) {
                    // Only a row whose direct parent is the RecyclerView gets grid navigation; any
                    // other parent leaves the key to default handling.
                    RecyclerView recyclerView = view.getParent() instanceof RecyclerView
                            ? (RecyclerView) view.getParent() : null;
                    Context context = filmHistoryAdapter2.context;
                    // The adapter's context must be the activity itself; a wrapping context fails
                    // this check and disables the navigation.
                    if (context instanceof FilmsActivity) {
                        filmsActivity = (FilmsActivity) context;
                    } else {
                        filmsActivity = null;
                    }
                    // D-pad up or down is handed to the activity's grid navigation
                    if (recyclerView != null && filmsActivity != null
                            && (i == 19 || i == 20)) {
                        return filmsActivity.handleGridNavigation(recyclerView, i);
                    }
                }
                return false;
        }
    }
}
