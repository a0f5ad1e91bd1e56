/*
 * Focus listener shared by the eight menu entries of FilmsActivity. The arrays menuViews, titles
 * and menuPanels are read in parallel: slot i of each belongs to the same entry, and each array
 * must hold at least eight slots. visibilityFlags[0] records whether the titles panel is shown as
 * expanded. On each focus change the listener first honours the activity's guard flags. It then
 * expands or retracts the panel when focus enters or leaves the menu as a whole. Last, it marks
 * the focused entry as selected and shows only that entry's panel.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;

public final class MenuFocusListener implements View.OnFocusChangeListener {
    public final FilmsActivity activity;
    /**
     * Only index 0 is read or written here; the array is supplied by the caller.
     */
    public final boolean[] visibilityFlags;
    public final TextView[] titles;
    public final View[] menuViews;
    public final View[] menuPanels;

    public MenuFocusListener(FilmsActivity a, boolean[] b, TextView[] c, View[] d, View[] e) {
        this.activity = a;
        this.visibilityFlags = b;
        this.titles = c;
        this.menuViews = d;
        this.menuPanels = e;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
        FilmsActivity filmsActivity = this.activity;
        Log.d("FilmsActivity", "🎯 menuFocusListener déclenché - Vue: " + v.getClass().getSimpleName() + ", ID: " + v.getId() + ", hasFocus: " + hasFocus + ", disableStaticMenuAnimation: " + filmsActivity.isMenuFocused);
        if (v.getId() == R.id.menuProfileClickable) {
            Log.w("FilmsActivity", "👤 AVATAR menuFocusListener - hasFocus: " + hasFocus + ", menu intégré visible: " + filmsActivity.hasSavedScroll + ", animation désactivée: " + filmsActivity.isMenuFocused);
        }
        // While films are loading, a focus gain clears both guard flags, so normal menu handling
        // below runs for this event.
        if (filmsActivity.isLoading && hasFocus && "films".equalsIgnoreCase(filmsActivity.contentType)) {
            filmsActivity.isMenuFocused = false;
            filmsActivity.isAnimating = false;
        }
        // While either guard is set, no selection logic runs. If isAnimating is set, the static
        // menu is shown and the panel is recorded as expanded. When focus is then lost while
        // isMenuFocused is false, the panel is retracted early and both the flag and isMenuVisible
        // are cleared.
        if (filmsActivity.isMenuFocused || filmsActivity.isAnimating) {
            if (filmsActivity.isAnimating) {
                filmsActivity.showStaticMenu();
                this.visibilityFlags[0] = true;
            }
            filmsActivity.logFocusState("menuFocusListener:guard hasFocus=" + hasFocus);
            if (hasFocus || filmsActivity.isMenuFocused) {
                return;
            }
            Log.d("FilmsActivity", "[MENU] Rétraction anticipée (phase initiale) déclenchée");
            filmsActivity.animatePanel(false, this.titles, null);
            this.visibilityFlags[0] = false;
            filmsActivity.isMenuVisible = false;
            return;
        }
        View[] viewArr3 = this.menuViews;
        int i = 0;
        boolean z = false;
        // True when any non-null entry of the eight, or one of its descendants, holds focus. Null
        // slots are skipped.
        for (int i2 = 0; i2 < 8; i2++) {
            View view = viewArr3[i2];
            if (view != null && view.hasFocus()) {
                z = true;
                break;
            }
        }
        boolean[] zArr = this.visibilityFlags;
        // The panel animates only when this state flips. Moving focus from one entry to another
        // keeps it true, so no animation runs.
        if (z != zArr[0]) {
            zArr[0] = z;
            if (z) {
                filmsActivity.animatePanel(true, this.titles, null);
            } else {
                filmsActivity.animatePanel(false, this.titles, null);
            }
        }
        // On focus loss, v is deselected along with the title in its own slot; the search stops at
        // the first matching slot.
        if (!hasFocus) {
            v.setSelected(false);
            while (i < 8) {
                View view2 = viewArr3[i];
                if (view2 == v) {
                    TextView textView = this.titles[i];
                    if (textView != null) {
                        textView.setSelected(false);
                        return;
                    }
                }
                i++;
            }
            return;
        }
        // The newly focused entry is remembered as lastFocusedView. Each slot's panel is visible
        // only for the slot that holds v, and a title is selected only when the panel is expanded
        // and the title belongs to v.
        v.setSelected(true);
        filmsActivity.lastFocusedView = v;
        int i3 = 0;
        while (i3 < 8) {
            View view4 = viewArr3[i3];
            View view5 = this.menuPanels[i3];
            TextView textView2 = this.titles[i3];
            if (view5 != null) {
                view5.setVisibility(view4 == v ? View.VISIBLE : View.GONE);
            }
            if (textView2 != null) {
                textView2.setSelected(zArr[0] && view4 == v);
            }
            i3++;
        }
    }
}
