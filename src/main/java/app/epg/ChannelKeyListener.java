package app.epg;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Remote-control keys of list rows. The live player's navigator has three columns, groups,
 * channels and programmes: left and right move the focus to the next column (kind 7 group row,
 * kind 0 channel row, kind 9 programme row). Kind 6 is a channel card of the guide's grid, where
 * channel up and down move through the channels; kind 5 is the search field, whose down key enters
 * the results. Kind 4 is a film grid card (up/down to FilmsActivity's grid navigation), kind 8 a
 * group visibility row (up from the first row to the buttons above), kind 13 the settings screen
 * (left from the page back to the menu). Only key presses are handled, not releases.
 */
public final class ChannelKeyListener implements View.OnKeyListener {
    public final Object owner;
    public final Object target;
    public final int kind;

    public ChannelKeyListener(Object owner, Object target, int kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (kind) {
            case 0: {
                VideoPlayerActivity_TV activity = ((ChannelNavigatorAdapter) owner).playerActivity;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return focusColumn(activity.categoryRecyclerView);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return focusColumn(activity.epgRecyclerView);
                }
                return false;
            }
            case 7:
                return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        && focusColumn(((GroupNavigatorAdapter) owner).playerActivity.categoryRecyclerView2);
            case 9:
                return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        && focusColumn(((EpgMiniAdapter) owner).playerActivity.categoryRecyclerView2);
            case 6:
                return ((GridChannelAdapter) target).getFragment().handleKeyDown(keyCode);
            case 5: {
                RecyclerView results = ((GlobalSearchActivity) owner).resultsRecyclerView;
                return keyCode == KeyEvent.KEYCODE_DPAD_DOWN && results != null
                        && results.getVisibility() == View.VISIBLE && focusColumn(results);
            }
            case 4: {
                // Film grid card: up and down go to FilmsActivity's grid navigation (first row to
                // the toolbar, last row onwards), as the other film rows do.
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
                FilmsActivity activity = ((FilmsAdapter) owner).filmsActivity;
                if (activity == null || !(v.getParent() instanceof RecyclerView)) return false;
                return activity.handleGridNavigation((RecyclerView) v.getParent(), keyCode);
            }
            case 8: {
                // Group visibility row: up from the first row goes back to the buttons above the
                // list (parental access, then toggle all).
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP) return false;
                if (((RecyclerView.ViewHolder) target).getBindingAdapterPosition() != 0) return false;
                Object source = ((app.util.MultiTypeAdapter) owner).getSource();
                return source instanceof GroupVisibilityListFragment
                        && ((GroupVisibilityListFragment) source).requestButtonFocus();
            }
            case 13: {
                // Settings screen: left from the page's leftmost control goes back to the menu.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false;
                SettingsActivity activity = (SettingsActivity) owner;
                ViewGroup container = (ViewGroup) target;
                View focused = activity.getCurrentFocus();
                if (activity.navigationView == null || focused == null || container == null
                        || !isInside(focused, container)
                        || FocusFinder.getInstance().findNextFocus(container, focused, View.FOCUS_LEFT) != null) {
                    return false;
                }
                return activity.navigationView.requestFocus();
            }
            default:
                return false;
        }
    }

    private static boolean isInside(View view, ViewGroup group) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == group) return true;
        }
        return false;
    }

    /** Focuses the selected row of a column, else its first shown row; false when it shows none. */
    private static boolean focusColumn(RecyclerView list) {
        if (list == null || list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int selected = RecyclerView.NO_POSITION;
        if (adapter instanceof ChannelNavigatorAdapter) {
            selected = ((ChannelNavigatorAdapter) adapter).selectedPosition;
        } else if (adapter instanceof GroupNavigatorAdapter) {
            selected = ((GroupNavigatorAdapter) adapter).selectedPosition;
        } else if (adapter instanceof EpgMiniAdapter) {
            selected = ((EpgMiniAdapter) adapter).selectedPosition;
        }
        RecyclerView.ViewHolder holder = selected == RecyclerView.NO_POSITION ? null
                : list.findViewHolderForAdapterPosition(selected);
        View row = holder != null ? holder.itemView : list.getChildAt(0);
        return row.requestFocus();
    }
}
