/*
 * Row holder that looks up its label, subtitle, badge and selection-icon views once, at
 * construction. Binding code then reads these fields instead of calling findViewById on every
 * bind.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public final TextView subtitleView;
    public final TextView badgeView;
    public final View selectedIcon;

    public LabelViewHolder(View view) {
        super(view);
        this.labelView = (TextView) view.findViewById(R.id.tvLabel);
        this.subtitleView = (TextView) view.findViewById(R.id.tvSubtitle);
        this.badgeView = (TextView) view.findViewById(R.id.tvBadge);
        this.selectedIcon = view.findViewById(R.id.ivSelected);
    }
}
