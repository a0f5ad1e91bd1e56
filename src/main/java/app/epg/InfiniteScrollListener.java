package app.epg;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pagination infinie : déclenche le chargement de la page suivante quand
 * l’utilisateur approche de la fin de la liste (4 éléments avant la fin).
 */
public final class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    public final SectionViewHolder owner;
    public final PagingState state;

    public InfiniteScrollListener(SectionViewHolder owner, PagingState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void onScrolled(RecyclerView rv, int dx, int dy) {
        // Only scrolling toward the end (dx greater than 0) is considered. Scrolling back or a
        // zero delta never triggers a load.
        if (dx <= 0) return;
        RecyclerView.LayoutManager lmBase = rv.getLayoutManager();
        if (!(lmBase instanceof LinearLayoutManager)) return;
        LinearLayoutManager lm = (LinearLayoutManager) lmBase;
        int lastVisible = lm.findLastVisibleItemPosition();
        int total = lm.getItemCount();
        // An empty list never triggers a load.
        if (total == 0) return;
        // With 20 items, this is true once the last visible position is 16 or more.
        boolean nearEnd = lastVisible >= total - 4;
        if (nearEnd && state.loading && !state.exhausted) {
            owner.adapter.loadNextPage(state);
        }
    }
}
