/*
 * Adds the given spacing to the right of each list item except the last.
 */
package app.epg;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int position = recyclerView.getChildAdapterPosition(view);
        // Espace à droite de chaque élément sauf le dernier
        if (position == -1 || position >= recyclerView.getAdapter().getItemCount() - 1) {
            return;
        }
        rect.right = this.spacing;
    }
}
