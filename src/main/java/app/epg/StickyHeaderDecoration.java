/*
 * Draws a pinned header over the top of a RecyclerView showing the group name and count of the
 * first visible row. On each draw the text is copied from that row's tvSectionGroupName and
 * tvSectionGroupCount views into one header view, which is inflated and laid out once and then
 * reused. On first use it also raises the list's top padding to the header height. It slides the
 * header up as the next row moves into it.
 */
package app.epg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * groups is only checked for an empty sections list; the header text always comes from the row
     * views.
     */
    public final GroupedSectionAdapter groups;
    public final Paint backgroundPaint;
    public View stickyHeader;  // layout inflaté
    /**
     * Stays -1 until the first frame that has a header, then holds the header's measured height.
     */
    public int stickyHeaderHeight = -1;
    /**
     * Makes the padding change happen at most once for this decoration.
     */
    public boolean headerPadded = false;

    public StickyHeaderDecoration(GroupedSectionAdapter groups) {
        this.groups = groups;
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(0xFF1A1A1A);
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView rv, RecyclerView.State state) {
        if (groups.sections.size() == 0) {
            return;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // Only a LinearLayoutManager is supported for finding the first visible position and views
        // by position; any other manager draws no header.
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;

        // 1) le premier item visible
        int firstVisible = llm.findFirstVisibleItemPosition();
        if (firstVisible == RecyclerView.NO_POSITION) {
            return;
        }
        View firstItemView = llm.findViewByPosition(firstVisible);
        if (firstItemView == null) {
            return;
        }

        // 2) on récupère le nom du groupe et son compteur
        TextView tvGroup = firstItemView.findViewById(R.id.tvSectionGroupName);
        TextView tvCount = firstItemView.findViewById(R.id.tvSectionGroupCount);
        // A first row that lacks either section view draws no header on this frame.
        if (tvGroup == null || tvCount == null) {
            return;
        }
        String groupName = tvGroup.getText().toString();
        String songsCount = tvCount.getText().toString();

        // 3) (re)crée le header 1 seule fois, ou ajuste les textViews
        if (stickyHeader == null) {
            LayoutInflater inflater = LayoutInflater.from(rv.getContext());
            // The view is inflated with rv only for layout params and is not attached, so it is
            // never in the view tree and must be measured, laid out and drawn by hand.
            View header = inflater.inflate(R.layout.sticky_header_layout, rv, false);

            TextView tvStickyGroup = header.findViewById(R.id.tvStickyGroupName);
            TextView tvStickyCount = header.findViewById(R.id.tvStickyGroupCount);
            if (tvStickyGroup != null && tvStickyCount != null) {
                tvStickyGroup.setText(groupName);
                tvStickyCount.setText(songsCount);
            }

            // On measure/layout
            header.measure(
                    View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            // Width is fixed to the list's width at inflation and height is left free. The header
            // is never remeasured, so a later width change keeps the old size.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            stickyHeader = header;
        } else {

            // On doit aussi mettre à jour ces tvStickyGroup/tvStickyCount si le scroll a changé de section
            TextView tvStickyGroup = stickyHeader.findViewById(R.id.tvStickyGroupName);
            // The same view is reused, so only its texts change when scrolling enters another
            // section.
            TextView tvStickyCount = stickyHeader.findViewById(R.id.tvStickyGroupCount);
            if (tvStickyGroup != null && tvStickyCount != null) {
                tvStickyGroup.setText(groupName);
                tvStickyCount.setText(songsCount);
            }
        }

        // 4) On dessine
        if (stickyHeader == null) return;

        // Mémorise la hauteur du header
        stickyHeaderHeight = stickyHeader.getMeasuredHeight();

        if (!headerPadded && stickyHeaderHeight > 0) {
            // Top padding is raised only if it is smaller than the header, with clipToPadding off
            // so rows still scroll under the header. Example: padding 0 and header 56 give padding
            // 56.
            if (rv.getPaddingTop() < stickyHeaderHeight) {
                rv.setClipToPadding(false);
                rv.setPadding(rv.getPaddingLeft(), stickyHeaderHeight, rv.getPaddingRight(), rv.getPaddingBottom());
            }
            headerPadded = true;
        }

        // Décale le header vers le haut quand l'item suivant le pousse
        View nextView = llm.findViewByPosition(firstVisible + 1);
        int topOffset = 0;
        if (nextView != null) {
            // Once the next row's top enters the header area it pushes the header up. Height 56
            // and nextTop 20 give topOffset -36, leaving the lower 20 px visible; nextTop 0 pushes
            // it fully out.
            int nextTop = nextView.getTop();
            if (nextTop < stickyHeaderHeight) {
                topOffset = nextTop - stickyHeaderHeight;
            }
        }
        // Dessine le fond
        c.drawRect(0, topOffset, rv.getWidth(), topOffset + stickyHeaderHeight, backgroundPaint);

        // Dessine le header
        c.save();
        // The header view draws from its own 0,0, so the translation applies the push-up offset.
        // The surrounding save and restore keep that offset off the rest of the canvas.
        c.translate(0, topOffset);
        stickyHeader.draw(c);
        c.restore();
    }


}
