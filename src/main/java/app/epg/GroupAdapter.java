/*
 * RecyclerView adapter for the vertical list of groups. Each row shows the group's custom or
 * original name, a count read from MediaGroupCountCache according to contentType, and an accent
 * bar for custom groups. Clicks go to an ActionClickListener built with this adapter, the group
 * and its shown name, and key events go to a ViewKeyRouter. refreshItems rebinds every row once
 * the cache has changed, posting to the UI thread when the context is an Activity.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ActionClickListener;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;

/**
 * Adaptateur pour la liste verticale des catégories (Group-Pane).
 * Gère l'affichage et le comptage.
 */
public final class GroupAdapter extends RecyclerView.Adapter {

    public final FilmsActivityCallback selectionHandler;
    public final Context context;
    /**
     * The constructor stores its own copy, so later changes to the caller's list do not show until
     * this field is replaced.
     */
    public ArrayList<GroupEntity> groups;
    /** Type de contenu (VOD, SERIE ou LIVE) pour déterminer quel cache utiliser */
    public String contentType;

    public GroupAdapter(Context context, ArrayList<GroupEntity> groups, 
                        FilmsActivityCallback handler, String contentType) {
        this.context = context;
        this.groups = new ArrayList<>(groups);
        this.selectionHandler = handler;
        this.contentType = contentType;
    }

    /**
     * Rafraîchit l'affichage (à appeler si le cache a été mis à jour)
     */
    public final void refreshItems() {
        // Adapter notifications belong on the UI thread, so with an Activity context the call is
        // posted there; otherwise it runs on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> {
                // An empty list sends no range notification.
                if (groups.size() > 0) {
                    notifyItemRangeChanged(0, groups.size());
                }
            });
        } else if (groups.size() > 0) {
            notifyItemRangeChanged(0, groups.size());
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RowViewHolder's fields are filled here, not in its constructor; rowContainer holds the
        // accent view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_group_item, parent, false);
        RowViewHolder holder = new RowViewHolder(view);
        holder.titleText = view.findViewById(R.id.tvGroupName);
        holder.subtitleText = view.findViewById(R.id.tvGroupCount);
        holder.rowContainer = view.findViewById(R.id.viewAccent);
        return holder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RowViewHolder h = (RowViewHolder) holder;
        GroupEntity g = groups.get(position);
        String displayName;
        // The custom name wins over the original name; if both are null, the unknown-group string
        // is shown instead.
        if (g.getCustomName() != null) {
            displayName = g.getCustomName();
        } else {
            displayName = g.getOriginalName();
        }
        
        // 1. Nom du groupe
        h.titleText.setText(displayName != null ? displayName :
                context.getString(R.string.text_groupe_inconnu));

        // 2. Compte via CACHE 100% SYNCHRONE
        int count = 0;
        // Stays false until the matching cache reports it has loaded, so an unloaded cache shows a
        // blank count instead of 0.
        boolean countAvailable = false;

        // Only VOD and SERIE read counts; LIVE and any other or null contentType leave the count
        // blank.
        if ("VOD".equals(contentType)) {
            countAvailable = MediaGroupCountCache.filmCacheLoaded;
            if (countAvailable) {
                count = MediaGroupCountCache.getFilmCount(g.getId());
            }
        } else if ("SERIE".equals(contentType)) {
            countAvailable = MediaGroupCountCache.serieCacheLoaded;
            if (countAvailable) {
                count = MediaGroupCountCache.getSerieCount(g.getId());
            }
        } else if ("LIVE".equals(contentType)) {
            // LIVE n'est pas géré par le cache VOD/Série, pas de comptage pour le moment
            countAvailable = false;
        }

        // Affichage du compte
        if (countAvailable) {
            h.subtitleText.setText(String.valueOf(count));
        } else {
            h.subtitleText.setText("");
        }

        // 3. Accent couleur + visibilité customisés
        if (h.rowContainer != null) {
            if (g.isCustom) {
                String accentHex = g.getAccentColor();
                Integer parsedColor = null;
                // A null or blank hex leaves parsedColor null, and an unparseable one falls back
                // to amber #FFB300.
                if (accentHex != null && !accentHex.trim().isEmpty()) {
                    try {
                        parsedColor = Color.parseColor(accentHex);
                    } catch (IllegalArgumentException ignored) {
                        // Fallback ambre uniforme
                        parsedColor = Color.parseColor("#FFB300");
                    }
                }
                // INVISIBLE keeps the accent's space, while GONE for non-custom groups removes it.
                if (parsedColor != null) {
                    h.rowContainer.setVisibility(View.VISIBLE);
                    h.rowContainer.setBackgroundColor(parsedColor);
                } else {
                    // Pas de couleur exploitable : laisser l'accent invisible pour
                    // conserver l'alignement vertical avec les groupes sans customisation
                    h.rowContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                h.rowContainer.setVisibility(View.GONE);
            }
        }

        // 4. Interactions
        h.itemView.setOnClickListener(new ActionClickListener(this, g, displayName, 3));
        h.itemView.setOnFocusChangeListener(new FocusChangeListener2(6));
        // The listeners are replaced on every bind, so a recycled row acts on the group it shows
        // at the time.
        h.itemView.setOnKeyListener(new ViewKeyRouter(this, 9));
    }

    @Override
    public final int getItemCount() {
        return groups.size();
    }
}
