/*
 * Holds the label of one row in the group navigator and mirrors its selection onto the item view's
 * selected state. Each change is logged with the holder's binding position.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder pour les items du navigateur de groupes
 */
public final class NavigatorViewHolder extends RecyclerView.ViewHolder {
    public TextView labelText;

    public NavigatorViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public final void updateSelectionState(boolean selected) {
        itemView.setSelected(selected);
        
        // getBindingAdapterPosition returns -1 when the holder is not bound, so such log lines
        // show -1.
        Log.v("GroupNavigatorAdapter", "ViewHolder " + getBindingAdapterPosition() + 
                " - updateSelectionState: " + selected);
    }
}
