package androidx.leanback.app;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

import app.epg.SwitchRunnable;

import java.util.List;

/**
 * Scroll listener of several lists, chosen by kind: lists scrolled together (no-argument form,
 * the lists in b), page loading of the films grid (4), details of the visible search results (5),
 * and image preloading ahead of the scroll (the Glide form).
 */
public final class ListScrollListener extends RecyclerView.OnScrollListener {
    /** Rows left below the last visible one when the next page is asked for. */
    private static final int LOAD_AHEAD = 10;
    /** Images preloaded ahead of the scroll. */
    private static final int MAX_PRELOAD = 10;

    public final int kind;
    /** The owner (kinds 4 and 5) or the lists scrolled together (kind 0). */
    public Object b;
    private final ListPreloader<?> preloader;
    private int lastFirstVisible = -1;
    private int lastVisibleCount = -1;
    private int lastItemCount = -1;

    public ListScrollListener() {
        this.kind = 0;
        this.preloader = null;
    }

    public ListScrollListener(Object owner, int kind) {
        this.kind = kind;
        this.b = owner;
        this.preloader = null;
    }

    public <T> ListScrollListener(RequestManager requestManager, ListPreloader.PreloadModelProvider<T> modelProvider,
                   ListPreloader.PreloadSizeProvider<T> sizeProvider) {
        this.kind = 1;
        this.preloader = new ListPreloader<>(requestManager, modelProvider, sizeProvider, MAX_PRELOAD);
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        switch (kind) {
            case 0: {
                // The other lists follow this one; their own listener is off while they move.
                for (RecyclerView other : (List<RecyclerView>) b) {
                    if (other != recyclerView) {
                        other.removeOnScrollListener(this);
                        other.scrollBy(dx, dy);
                        other.addOnScrollListener(this);
                    }
                }
                return;
            }
            case 1: {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = lm.findFirstVisibleItemPosition();
                int visibleCount = Math.abs(first - lm.findLastVisibleItemPosition());
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (first != lastFirstVisible || visibleCount != lastVisibleCount || itemCount != lastItemCount) {
                    preloader.onScroll(null, first, visibleCount, itemCount);
                    lastFirstVisible = first;
                    lastVisibleCount = visibleCount;
                    lastItemCount = itemCount;
                }
                return;
            }
            case 4: {
                // Scrolling down near the end asks for the next page while the group's count says
                // more items are pending (isFocusPending); a page already on its way drops the ask.
                FilmsActivity activity = (FilmsActivity) b;
                if (dy <= 0 || !activity.isFocusPending) {
                    return;
                }
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
                if (lm != null && lm.findLastVisibleItemPosition() >= itemCount - LOAD_AHEAD) {
                    activity.subscribeRecommendations();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Search results: once the list rests, the visible films get their details.
        if (kind == 5 && newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.post(new SwitchRunnable(this, 2));
        }
    }
}
