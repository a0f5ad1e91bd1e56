package androidx.recyclerview.widget;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Watches a screen's list adapter, chosen by kind. Kind 2: the films grid keeps its item counter
 * in step with the items loaded, counted from the focused item.
 */
public final class ScreenAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final Object owner;
    public final int kind;

    public ScreenAdapterObserver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    private void refresh() {
        FilmsActivity activity = (FilmsActivity) owner;
        RecyclerView list = activity.recyclerView;
        View focused = list != null ? list.getFocusedChild() : null;
        int index = focused != null ? list.getChildAdapterPosition(focused) : 0;
        activity.updateCounter(Math.max(index, 0));
    }

    @Override
    public void onChanged() {
        refresh();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        refresh();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        refresh();
    }
}
