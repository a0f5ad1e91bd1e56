/*
 * Holds one card of the profile-selection grid, either for an existing profile or for the
 * add-profile card. The constructor finds every view by id and then wires listeners by viewType.
 * Type 1 puts an AvatarFocusListener and a ProfileClickListener on the avatar, edit and delete
 * views with codes 0, 1 and 2. Type 2 puts a no-op focus listener on the item and click code 3 on
 * the avatar. Any other type gets no listeners. bindAdd later restyles a card as the add button.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.haxapps.waveiptv.R;

import androidx.core.content.ContextCompat;

/**
 * ViewHolder pour un profil utilisateur
 */
public final class ProfileViewHolder extends RecyclerView.ViewHolder {
    public final ShapeableImageView avatarImage;
    public final TextView nameText;
    public final ImageView editIcon;
    public final ImageView deleteIcon;                // Icônes d'édition et de suppression
    public final LinearLayout iconsLayout;
    public final ImageView activeIndicator;
    public static final int DEFAULT_TYPE;
    public final ProfileAdapter adapter;

    static {
        DEFAULT_TYPE = 0;
    }

    /**
     * The adapter is kept so the listeners can reach its activity, profile list and context
     * through this holder.
     */
    public ProfileViewHolder(ProfileAdapter adapter, View itemView, int viewType) {
        super(itemView);
        this.adapter = adapter;

        avatarImage = itemView.findViewById(R.id.ivProfileAvatar);
        nameText = itemView.findViewById(R.id.tvProfileName);
        editIcon = itemView.findViewById(R.id.ivEditProfile);
        deleteIcon = itemView.findViewById(R.id.ivDeleteProfile);
        iconsLayout = itemView.findViewById(R.id.llProfileIcons);
        activeIndicator = itemView.findViewById(R.id.ivActiveIndicator);

        // Configurer les listeners uniquement pour les profils existants
        if (viewType == 1) {
            // Focus listeners
            avatarImage.setOnFocusChangeListener(new AvatarFocusListener(this, 0));
            editIcon.setOnFocusChangeListener(new AvatarFocusListener(this, 1));
            deleteIcon.setOnFocusChangeListener(new AvatarFocusListener(this, 2));

            // Click listeners
            avatarImage.setOnClickListener(new ProfileClickListener(this, 0));
            editIcon.setOnClickListener(new ProfileClickListener(this, 1));
            deleteIcon.setOnClickListener(new ProfileClickListener(this, 2));
        } else if (viewType == 2) {
            // Configure les listeners pour le ViewHolder "Ajouter Profil"
            itemView.setOnFocusChangeListener(new FocusScaleListener(1));
            // The add click goes on the avatar, not on the item view. That is why bindAdd makes
            // the avatar focusable.
            avatarImage.setOnClickListener(new ProfileClickListener(this, 3));
        }
    }

    /** Configuration spécifique pour l'item d'ajout */
    public void bindAdd(ProfileAddItem addItem) {
        Log.d("ProfileAdapter", "[ViewHolder] bindAdd called for position: " + getAdapterPosition());
        // Texte "Ajouter Profil"
        String addText = itemView.getContext().getString(R.string.btn_ajouter_profil);
        nameText.setText(addText);

        // Icône d'ajout sur fond de carte
        avatarImage.setImageResource(R.drawable.ic_add_profile);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        avatarImage.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.card_background));
        avatarImage.setFocusable(true); // L'avatar doit être focusable pour le clic

        // Cacher les contrôles d'édition et l'indicateur actif
        if (iconsLayout != null) iconsLayout.setVisibility(View.GONE);
        if (activeIndicator != null) activeIndicator.setVisibility(View.GONE);

        // Animation d'échelle au focus
        avatarImage.setOnFocusChangeListener(new FocusScaleListener(0));
    }
}
