/*
 * RecyclerView adapter that lists GroupEntity rows for FilmsActivity. The constructor keeps the
 * given groups minus null entries. Each bound row shows the custom name, or the original name if
 * there is none, an accent strip for custom groups, and a film or series count taken from
 * MediaGroupCountCache by group type. Since holders are recycled, each bind clears the old
 * listeners and selection state before attaching new click, focus and key listeners. Lookups by
 * group id scan the list in order and return the first match.
 */
package app.epg;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.util.StringFormatter;
import app.util.ClickHandler2;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class FilmsGroupsAdapter extends RecyclerView.Adapter {
    /**
     * Both flags are set to true by the constructor and are only read in its log line.
     */
    public final boolean integratedMode;
    public final boolean focusSelection;
    public final FilmsActivity activity;
    public final FilmsActivity context;
    public final ChannelHistoryManager listener;
    public ArrayList<GroupEntity> groups;
    public Long selectedGroupId = null;

    public FilmsGroupsAdapter(FilmsActivity cb, FilmsActivity cb2, ArrayList<GroupEntity> groups,
            ChannelHistoryManager listener) {
        // The first activity inflates row layouts; the second is stored as activity.
        this.context = cb;
        this.activity = cb2;
        this.groups = sanitizeGroups(groups);
        this.listener = listener;
        this.integratedMode = true;
        this.focusSelection = true;
        // The logged count is taken from the list passed in, so it includes null entries.
        Log.d("FilmsGroupsAdapter", "FilmsGroupsAdapter créé - Mode intégré: " + this.integratedMode
                + ", Focus selection: " + this.focusSelection + ", Nombre de groupes: " + groups.size());
    }

    /**
     * Builds a new list without null entries and logs how many were dropped. An empty input yields
     * a new empty list, and the argument itself must not be null.
     */
    public static ArrayList sanitizeGroups(ArrayList<GroupEntity> groups) {
        if (groups.isEmpty()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList<GroupEntity>(groups.size());
        int ignored = 0;
        for (GroupEntity group : (ArrayList<GroupEntity>) groups) {
            if (group != null) {
                arrayList.add(group);
            } else {
                ignored++;
            }
        }
        if (ignored > 0) {
            Log.d("FilmsGroupsAdapter", "sanitizeGroupsList: " + ignored + " entrées null détectées et ignorées.");
        }
        return arrayList;
    }

    /**
     * Boxed form of indexOfGroupId. It returns null, not -1, when the id is null, the list is
     * missing or no group matches; ids are compared as primitive longs.
     */
    public final Integer findPositionOf(Long l) {
        if (l == null || this.groups == null) {
            return null;
        }
        for (int i = 0; i < this.groups.size(); i++) {
            if (this.groups.get(i).getId() == l.longValue()) {
                return Integer.valueOf(i);
            }
        }
        return null;
    }

    public final int indexOfGroupId(long groupId) {
        if (this.groups == null) {
            return -1;
        }
        for (int i = 0; i < this.groups.size(); i++) {
            if (this.groups.get(i).getId() == groupId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The maps are only measured for the log lines. The counts a row displays come from
     * MediaGroupCountCache when it is rebound, so the full-range change notification is what
     * brings new values to screen.
     */
    public final void updateCounts(ConcurrentHashMap<Long, Integer> groupFilmCounts,
            ConcurrentHashMap<Long, Integer> groupSerieCounts) {
        StringBuilder sb = new StringBuilder("updateCounts appelé - Films: ");
        sb.append(groupFilmCounts != null ? groupFilmCounts.size() : 0);
        sb.append(", Séries: ");
        sb.append(groupSerieCounts != null ? groupSerieCounts.size() : 0);
        Log.d("FilmsGroupsAdapter", sb.toString());
        // With no rows there is nothing to notify.
        if (getItemCount() > 0) {
            notifyItemRangeChanged(0, getItemCount());
        }
        StringBuilder sb2 = new StringBuilder("Compteurs du menu intégré rafraîchis - Films: ");
        sb2.append(groupFilmCounts != null ? groupFilmCounts.size() : 0);
        sb2.append(", Séries: ");
        Log.d("FilmsGroupsAdapter", sb2.append(groupSerieCounts != null ? groupSerieCounts.size() : 0).toString());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int pos) {
        // Positions outside the list map to id -1.
        if (pos < 0 || pos >= this.groups.size()) {
            return -1L;
        }
        return this.groups.get(pos).getId();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int pos) {
        if (pos < 0 || pos >= this.groups.size()) {
            return 0;
        }
        long groupId = this.groups.get(pos).getId();
        return (int) (groupId % 2147483647L);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every view type inflates the same drawer row layout.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.drawer_group_item_tv, viewGroup, false);
        return new GroupViewHolder3(inflate);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        GroupViewHolder3 groupViewHolder2 = (GroupViewHolder3) holder;
        if (i < 0 || i >= this.groups.size()) {
            Log.e("FilmsGroupsAdapter", ("Position invalide: " + i + ", taille: ") + this.groups.size());
            return;
        }
        GroupEntity groupEntity = this.groups.get(i);
        long id = groupEntity.getId();
        String customName = groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName();
        // Clears listeners and selection left on a recycled holder by the group it showed before.
        groupViewHolder2.itemView.setOnClickListener(null);
        groupViewHolder2.itemView.setOnFocusChangeListener(null);
        groupViewHolder2.itemView.setOnKeyListener(null);
        groupViewHolder2.itemView.setSelected(false);

        TextView textView = groupViewHolder2.tvName;
        // Cancels any running fade and restores full opacity, so a reused row is never left partly
        // transparent.
        textView.animate().cancel();
        textView.setAlpha(1.0f);
        TextView textView2 = groupViewHolder2.tvCount;
        if (textView2 != null) {
            textView2.animate().cancel();
            textView2.setAlpha(1.0f);
        }
        textView.setText(customName);
        View view = groupViewHolder2.accent;
        if (view != null) {
            if (groupEntity.isCustom()) {
                view.setVisibility(0);
                String accentColor = groupEntity.getAccentColor();
                int j = -1;
                // A missing, blank or unparseable accent color falls back to the default; an
                // unparseable one also logs a warning. Visibility 0 shows the strip, and 8 (GONE)
                // hides it for non-custom groups.
                if (accentColor == null || accentColor.trim().isEmpty()) {
                    j = Color.parseColor("#FFB300");
                } else {
                    try {
                        j = Color.parseColor(accentColor.trim());
                    } catch (IllegalArgumentException illegalArg) {
                        Log.w("FilmsGroupsAdapter", "parseAccentColor: couleur invalide '" + accentColor
                                + "', utilisation de la couleur par défaut.", illegalArg);
                        j = Color.parseColor("#FFB300");
                    }
                }
                view.setBackgroundColor(j);
            } else {
                view.setVisibility(8);
            }
        }

        // -1 means no count. Types other than VOD or SERIE, matched case-insensitively, keep -1,
        // and the count view is then set to 4 (INVISIBLE), which keeps its space in the row.
        int i2 = -1;
        String type = groupEntity.getType();
        if ("VOD".equalsIgnoreCase(type)) {
            i2 = MediaGroupCountCache.getFilmCount(id);
        } else if ("SERIE".equalsIgnoreCase(type)) {
            i2 = MediaGroupCountCache.getSerieCount(id);
        }
        Log.d("FilmsGroupsAdapter",
                "onBindViewHolder - groupId: " + id + ", type: " + type + ", count: " + i2);
        if (i2 >= 0) {
            textView2.setText(String.valueOf(i2));
            textView2.setVisibility(0);
        } else {
            textView2.setVisibility(4);
        }
        groupViewHolder2.itemView.setSelected(false);
        groupViewHolder2.itemView.setActivated(false);
        textView.setSelected(false);
        if (textView2 != null) {
            textView2.setSelected(false);
        }
        groupViewHolder2.itemView.setOnClickListener(new ClickHandler2(this, groupViewHolder2, 14));
        // The focus listener gets this row's group id, captured at bind time.
        groupViewHolder2.itemView.setOnFocusChangeListener(new FocusChangeListener4(this, groupViewHolder2, id));
        groupViewHolder2.itemView.setOnKeyListener(new ViewKeyRouter(this, 8));
    }
}
