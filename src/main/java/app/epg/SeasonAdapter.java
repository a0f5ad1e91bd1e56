/*
 * Lists a series' seasons as rows and fills a separate episode list on the details screen with the
 * chosen season. Rows follow the iteration order of the seasons map, so positions and season
 * numbers are matched by walking its keys. Binding the first row while nothing is selected selects
 * that season and loads its episodes. Each row gets a click listener carrying its season, position
 * and episodes. Loading episodes sorts them and gives a new episode adapter a copy of the progress
 * map and cleaned fallback image URLs, then shows or hides the episode list.
 */
package app.epg;

import app.util.DebugLog;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionManager2;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import app.util.StringFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SeasonAdapter extends RecyclerView.Adapter {
    public final SerieDetailsActivity activity;
    /**
     * Maps season number to its episode list; the key order defines adapter positions.
     */
    public final Map seasons;
    public final String seasonUrl;
    public RecyclerView recyclerView;
    /**
     * Watch progress. Each new episode adapter gets its own copy, so later changes here only reach
     * lists built after them.
     */
    public Map progressMap;
    /**
     * Holds a season number, not a position; -1 means no season has been chosen yet.
     */
    public int selectedIndex = -1;
    /**
     * Season number to Boolean.TRUE for seasons marked expanded; the constructor replaces this
     * with a new empty map.
     */
    public HashMap expandedSeasons = new HashMap<>();
    public OnEpisodeClickListener episodeClickListener;

    public SeasonAdapter(SerieDetailsActivity serieDetailsActivity, Map map, String string2, HashMap hashMap) {
        this.activity = serieDetailsActivity;
        this.seasons = map;
        this.seasonUrl = string2;
        this.progressMap = hashMap;
        Log.d("FadeMove", "SeasonAdapter Constructor - ProgressMap size: " + this.progressMap.size());
        this.expandedSeasons = new HashMap<>();
        SessionManager2.getInstance(serieDetailsActivity).getActiveUserId();
        SessionManager2.getInstance(serieDetailsActivity).getActivePlaylistId();
    }

    /** Unescapes and unquotes a URL; returns null unless it is an http(s) address. */
    public static String cleanUrl(String object) {
        if (object == null) {
            return null;
        }
        String cleaned = object.replace("\\/", "/");
        // Applied only when the value both starts and ends with a double quote.
        if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            cleaned = androidx.recyclerview.widget.j.k(1, 1, cleaned);
        }
        // Anything that does not start with http after cleaning, including an empty result, gives
        // null; https passes because it shares the prefix.
        if (!cleaned.isEmpty() && cleaned.startsWith("http")) {
            object.equals(cleaned);
            return cleaned;
        }
        return null;
    }

    /** Returns the adapter position of the given season number, or -1. */
    public final int findSeasonPosition(int season) {
        int position = 0;
        // Counts keys in map iteration order, the same order onBindViewHolder uses; a season that
        // is not present gives -1.
        for (Integer key : (Set<Integer>) this.seasons.keySet()) {
            if (key.intValue() == season) {
                return position;
            }
            position++;
        }
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_season, viewGroup, false);
        ItemViewHolder5 itemViewHolder5 = new ItemViewHolder5(view);
        itemViewHolder5.titleView = (TextView) view.findViewById(R.id.tvSeasonTitle);
        itemViewHolder5.subtitleView = (TextView) view.findViewById(R.id.tvEpisodeCount);
        itemViewHolder5.thumbnail = (ImageView) view.findViewById(R.id.btnExpandSeason);
        view.findViewById(R.id.rvEpisodes);
        return itemViewHolder5;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        ItemViewHolder5 holder = (ItemViewHolder5) viewHolder;
        Object[] formatArgs = new Object[1];
        Map seasons = this.seasons;
        // The key for position n is found by turning the key set into an array on every bind.
        Integer seasonKey = (Integer) seasons.keySet().toArray()[n];
        formatArgs[0] = seasonKey;
        int seasonNumber = seasonKey;
        List episodes = (List) seasons.get(seasonKey);
        TextView titleView = holder.titleView;
        SerieDetailsActivity activity = this.activity;
        titleView.setText(activity.getString(R.string.text_saison_format, formatArgs));
        boolean selected = false;
        // A season with no episode list shows a count of 0.
        String episodeCount = activity.getString(R.string.text_episodes_format, Integer.valueOf(episodes != null ? episodes.size() : 0));
        holder.subtitleView.setText(episodeCount);
        // 8 is View.GONE, which hides the expand button on every row.
        holder.thumbnail.setVisibility(8);
        // Compares against a season number, so the row whose season equals selectedIndex is drawn
        // highlighted.
        if (seasonNumber == this.selectedIndex) {
            selected = true;
        }
        titleView.setSelected(selected);
        titleView.setTextColor(activity.getResources().getColor(selected ? android.R.color.holo_blue_light : android.R.color.white));
        holder.itemView.setOnClickListener(new EpisodeTabClickListener(this, seasonNumber, holder, n, episodes));
        // The first season is selected and shown when nothing is selected yet
        if (n == 0 && this.selectedIndex == -1) {
            this.selectedIndex = seasonNumber;
            titleView.setSelected(true);
            titleView.setTextColor(activity.getResources().getColor(android.R.color.holo_blue_light));
            this.expandedSeasons.put(seasonKey, Boolean.TRUE);
            Log.d("FadeMove", "SeasonAdapter onBindViewHolder - Appel initial updateEpisodesRecyclerView pour saison " + seasonNumber
                    + " (position 0). ProgressMap size: " + this.progressMap.size());
            // This automatic load runs only while selectedIndex is -1, so rebinding row 0 later
            // does not reload.
            this.updateEpisodes(episodes);
        }
    }

    @Override
    public final int getItemCount() {
        return this.seasons.size();
    }

    public final void updateEpisodes(List object) {
        SerieDetailsActivity activity = this.activity;
        // The episode list is looked up on the activity, not in the row, so all seasons share one
        // list view; if it is missing nothing happens.
        RecyclerView episodesView = (RecyclerView) activity.findViewById(R.id.rvEpisodes);
        if (episodesView == null) {
            return;
        }
        if (object != null && !object.isEmpty()) {
            // List.sort works in place, so the list stored in the seasons map is reordered as
            // well.
            object.sort(new androidx.media3.datasource.cache.MultiComparator(17));
            Log.d("FadeMove", "updateEpisodesRecyclerView - Taille map avant cr\u00e9ation EpisodeAdapter: " + this.progressMap.size());
            HashMap map = new HashMap<>(this.progressMap);
            Log.d("FadeMove", "updateEpisodesRecyclerView - Cr\u00e9ation EpisodeAdapter avec COPIE de ProgressMap (taille: "
                    + map.size() + ")");
            String seasonCover = cleanUrl(this.seasonUrl);
            SerieEntity serie;
            String backdropUrl;
            String posterUrl;
            // Fallback images come from the serie's director and groupTitle fields, each passed
            // through cleanUrl; without a serie both stay null.
            if (activity != null && (serie = activity.serie) != null) {
                backdropUrl = cleanUrl(serie.director);
                posterUrl = cleanUrl(serie.groupTitle);
                DebugLog.appendAndLog(StringFormatter.concat("Fallbacks configur\u00e9s - Backdrop: ", backdropUrl, ", Poster/Logo: ", posterUrl, ", Season: "),
                        seasonCover, "FadeMove");
            } else {
                backdropUrl = null;
                posterUrl = null;
            }
            EpisodeAdapter episodeAdapter = new EpisodeAdapter(this.episodeClickListener, map, backdropUrl, posterUrl);
            episodeAdapter.episodes = object;
            episodeAdapter.season = seasonCover;
            episodeAdapter.notifyDataSetChanged();
            // A horizontal linear layout (orientation 0) is set only when the view has no layout
            // manager yet.
            if (episodesView.getLayoutManager() == null) {
                episodesView.setLayoutManager(new LinearLayoutManager(episodesView.getContext(), 0, false));
            }
            episodesView.setAdapter(episodeAdapter);
            // 0 is View.VISIBLE; a null or empty episode list hides the view with GONE (8)
            // instead.
            episodesView.setVisibility(0);
            return;
        }
        episodesView.setVisibility(8);
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener onEpisodeClickListener) {
        this.episodeClickListener = onEpisodeClickListener;
    }
}
