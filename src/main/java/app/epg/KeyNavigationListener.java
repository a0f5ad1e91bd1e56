/*
 * Key listener whose mode fixes how key events on a view are treated. Mode 0 consumes D-pad up
 * (19) and any mode above 2 or below 0 consumes D-pad down (20), so focus cannot leave in that
 * direction; mode 1 consumes every key; mode 2 hands up and down presses to FilmsActivity grid
 * navigation.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class KeyNavigationListener implements View.OnKeyListener {
    public final int mode;

    public KeyNavigationListener(int i) {
        this.mode = i;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean z = false;
        switch (mode) {
            case 0:
                // Only the ACTION_DOWN (0) event is consumed; the matching key-up event still
                // passes through.
                if (keyEvent.getAction() == 0 && i == 19) {
                    z = true;
                }
                return z;
            case 1:
                return true;
            case 2:
                if ((i == 19 || i == 20) && keyEvent.getAction() == 0) {
                    RecyclerView recyclerView2 = null;
                    if (view.getParent() instanceof RecyclerView) {
                        recyclerView2 = (RecyclerView) view.getParent();
                    }
                    FilmsActivity filmsActivity = null;
                    if (view.getContext() instanceof FilmsActivity) {
                        filmsActivity = (FilmsActivity) view.getContext();
                    }
                    // Both a parent RecyclerView and a hosting FilmsActivity are needed; without
                    // either, the key is left unhandled.
                    if (recyclerView2 != null && filmsActivity != null) {
                        return filmsActivity.handleGridNavigation(recyclerView2, i);
                    }
                }
                return false;
            default:
                if (keyEvent.getAction() == 0 && i == 20) {
                    z = true;
                }
                return z;
        }
    }
}
