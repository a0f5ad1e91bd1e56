/*
 * RecyclerView holder for a channel row. The constructor binds none of the view fields or the
 * context, so whoever creates it has to assign them before they are used.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder3 extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView logoView;
        public ImageView statusView;
        public Context context;
    public TextView detailView;

        public ChannelViewHolder3(@NonNull View itemView) {
        super(itemView);
        }
        }
