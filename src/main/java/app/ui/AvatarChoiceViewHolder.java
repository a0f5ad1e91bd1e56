/*
 * Holds one cell of the avatar-choice grid. It finds the avatar image and gives the whole item
 * view a click listener and a focus listener, each built with this holder and a numeric code (13
 * and 14) that selects the behavior inside the shared listener class.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.ViewClickListener;
import com.google.android.material.imageview.ShapeableImageView;
import com.haxapps.waveiptv.R;

import app.epg.TabAvatarAdapter;
import app.epg.ViewFocusListener;

/**
 * ViewHolder pour la grille de choix d'avatar
 */
public final class AvatarChoiceViewHolder extends RecyclerView.ViewHolder {
    public final ShapeableImageView avatarImage;
    public final View rootView;
    public final TabAvatarAdapter binding;

    /**
     * The binding adapter is stored in a public final field, so listeners that receive this holder
     * can reach the adapter through it.
     */
    public AvatarChoiceViewHolder(TabAvatarAdapter binding, View itemView) {
        super(itemView);
        this.binding = binding;
        this.rootView = itemView;


        avatarImage = itemView.findViewById(R.id.ivAvatarChoice);


        itemView.setOnClickListener(new ViewClickListener(this, 13));


        itemView.setOnFocusChangeListener(new ViewFocusListener(this, 14));
    }
}
