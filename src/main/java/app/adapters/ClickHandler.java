/*
 * Turns a click on a history row or popup button into an action on the hosting films activity,
 * with the action chosen by kind. Kind 0 opens the item and kind 1 saves it asynchronously, both
 * through the adapter's selection listener, and both close the adapter popup afterwards. Any other
 * kind opens the item through the item click listener and leaves the popup alone. Listeners are
 * read from the adapter at click time, so a listener cleared later makes the click do nothing.
 */
package app.adapters;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import app.epg.FilmsActivityCallback;
import app.epg.MarkerInterface;

public final class ClickHandler implements View.OnClickListener {
    public final FilmHistoryAdapter adapter;

    public final int kind;
    public final Object item;

    public ClickHandler(FilmHistoryAdapter filmHistoryAdapter, Object obj, int i) {
        this.kind = i;
        this.adapter = filmHistoryAdapter;
        this.item = obj;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.item;
        FilmHistoryAdapter filmHistoryAdapter = this.adapter;
        // An unset listener only skips the action; for kinds 0 and 1 the popup is still dismissed
        // after that.
        switch (this.kind) {
            case 0:
                MarkerInterface markerInterface = filmHistoryAdapter.selectionListener;
                if (markerInterface != null) {
                    ((FilmsActivity) markerInterface).openEntity(obj);
                }
                filmHistoryAdapter.dismissPopup();
                return;
            case 1:
                MarkerInterface markerInterface2 = filmHistoryAdapter.selectionListener;
                if (markerInterface2 != null) {
                    ((FilmsActivity) markerInterface2).persistItemAsync(obj);
                }
                filmHistoryAdapter.dismissPopup();
                return;
            default:
                ItemListener itemClickListener = filmHistoryAdapter.itemClickListener;
                if (itemClickListener != null) {
                    // The cast throws ClassCastException if a different ItemListener
                    // implementation is registered; openEntity is called on the callback's
                    // activity field, not on the listener itself.
                    FilmsActivityCallback filmsActivityCallback = (FilmsActivityCallback) itemClickListener;
                    DecelerateInterpolator interpolator = FilmsActivity.DECELERATE;
                    FilmsActivity filmsActivity = filmsActivityCallback.activity;
                    filmsActivity.openEntity(obj);
                    return;
                }
                return;
        }
    }
}
