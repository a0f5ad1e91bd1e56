/*
 * ViewHolder that finds the tab's text view once, at construction, so each later binding reuses
 * the reference.
 */
package app.epg;

public final class TabViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
    public final android.widget.TextView tabText;

    public TabViewHolder(android.view.View itemView) {
        super(itemView);
        this.tabText = itemView.findViewById(com.haxapps.waveiptv.R.id.tabTextView);
    }
}
