/*
 * Binds the profile rows and the trailing add row into one list for the selection screen.
 * Positions below the profile count bind a UserEntity; the one extra position binds the shared
 * ProfileAddItem. Each holder is built with this adapter and its view type, and selectedId decides
 * which profile row shows the active indicator.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.haxapps.waveiptv.R;

import java.util.ArrayList;

/**
 * The profiles of the selection screen (view type 1), followed by one "add profile" row (type 2).
 * The selected profile shows the active indicator.
 */
public final class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {
    /**
     * Holds UserEntity items, which onBindViewHolder casts from this raw list.
     */
    public final ArrayList profiles;
    public final ProfileSelectionActivity activity;
    public final Context context;
    /** userId of the selected profile, -1 for none. */
    public long selectedId = -1L;

    public ProfileAdapter(ArrayList profiles, ProfileSelectionActivity activity) {
        this.profiles = profiles;
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public int getItemCount() {
        // The extra row is the add row, so an empty list still gives a count of 1.
        return profiles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 profiles, positions 0 to 2 are type 1 and position 3 is type 2.
        return position < profiles.size() ? 1 : 2;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false);
        // Both view types inflate the same layout; the holder gets the type to tell them apart.
        return new ProfileViewHolder(this, view, viewType);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            holder.bindAdd(ProfileAddItem.INSTANCE);
            return;
        }
        UserEntity user = (UserEntity) profiles.get(position);
        holder.nameText.setText(user.getName());
        // The avatar is a drawable name; an unknown or empty name shows the placeholder.
        String avatar = user.getAvatar();
        // getIdentifier returns 0 when no drawable has that name, which the next line checks.
        int avatarId = avatar == null || avatar.isEmpty() ? 0
                : context.getResources().getIdentifier(avatar, "drawable", context.getPackageName());
        holder.avatarImage.setImageResource(avatarId != 0 ? avatarId : R.drawable.ic_profile_placeholder);
        if (holder.iconsLayout != null) holder.iconsLayout.setVisibility(View.GONE);
        if (holder.activeIndicator != null) {
            // With selectedId at -1, a row shows the indicator only if its userId is also -1.
            holder.activeIndicator.setVisibility(user.getUserId() == selectedId ? View.VISIBLE : View.GONE);
        }
    }
}
