/*
 * Shows a channel history list in a RecyclerView: a clear-history row comes first, followed by at
 * most ten channel rows, each with a logo, the current program title, its airing times and a live
 * progress bar. Rows arrive through submitChannels or replaceChannels, and ListAdapter diffs them
 * with the shared callback; the channel id serves as the stable id. Both the full bind and the
 * progress-only payload bind use ProgramProgress to decide whether a program is airing. A
 * single-thread scheduler runs a task built with this adapter every 60 seconds; it starts in the
 * constructor, restarts on attach and stops on detach.
 */
package app.epg;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.IptvUtils;
import app.util.ProgramProgress;

import androidx.collection.LruCache;

import com.bumptech.glide.Glide;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelHistoryAdapter
        extends androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> {

    private static final String TAG = "ChannelHistoryAdapter";
    /**
     * A payload carrying this marker makes the partial bind refresh only the progress bar and the
     * selected state, and leave the texts and logo untouched.
     */
    private static final String PAYLOAD_PROGRESS_UPDATE = "PAYLOAD_PROGRESS_UPDATE";

    /**
     * Shared by every instance and passed to the ListAdapter constructor, where it drives the
     * diffing of submitted lists.
     */
    public static final ItemDiffCallback diffCallback = new ItemDiffCallback(0);
    public VideoPlayerActivity_TV playerActivity;
    public TvPlayerHolder historyDialog;
    public ChannelHistoryHolder clickListener;

    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final LruCache lruCache = new LruCache(20);
    /**
     * Closed and cleared by dismissPopup.
     */
    public PopupWindow popupWindow;
    /**
     * Null while stopped. Each startUpdates shuts the previous scheduler down before creating a
     * new one, so at most one is held.
     */
    public ScheduledExecutorService updateScheduler;
    /**
     * Holds a value only between onAttachedToRecyclerView and onDetachedFromRecyclerView.
     */
    public RecyclerView recyclerView;


    @Override
    public void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // The list is typed as Object but holds only RowItem subclasses, and the cast depends on
        // that.
        RowItem rowItem = (RowItem) getCurrentList().get(position);
        if (rowItem == null) {
            return;
        }

        // Both the holder and the row must agree. A clear row paired with a channel holder, or the
        // reverse, binds nothing.
        if (holder instanceof ClearHistoryViewHolder && rowItem instanceof EmptyListEntry) {
            ClearHistoryViewHolder viewHolder = (ClearHistoryViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.ViewClickListener(this, 1));
            viewHolder.itemView.setOnFocusChangeListener(new FocusChangeListener2(0)); // Focus handler générique

        } else if (holder instanceof ChannelProgramViewHolder && rowItem instanceof ChannelRow) {
            ChannelRow channelRow = (ChannelRow) rowItem;
            ChannelHistoryItem item = channelRow.channel;
            if (item != null) {
                bindChannelItem((ChannelProgramViewHolder) holder, item);
            }
        }
    }

    @Override
    public void onBindViewHolder(
            @NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        RowItem rowItem = (RowItem) getCurrentList().get(position);
        if (rowItem == null) return;

        // The clear row has no partial state, so payloads are ignored and it is fully rebound.
        if (holder instanceof ClearHistoryViewHolder && rowItem instanceof EmptyListEntry) {
            // Rebind non concerné par les payloads
            onBindViewHolder(holder, position);
            return;
        }
        if (!(holder instanceof ChannelProgramViewHolder && rowItem instanceof ChannelRow)) {
            onBindViewHolder(holder, position); // Fallback
            return;
        }

        // On est sur un ChannelProgramViewHolder avec ChannelRow
        ChannelRow channelRow = (ChannelRow) rowItem;
        ChannelHistoryItem item = channelRow.channel;
        if (item == null) return;

        // RecyclerView passes an empty payload list when a full rebind is needed, for example
        // after a plain notifyItemChanged.
        if (payloads.isEmpty()) {
            bindChannelItem((ChannelProgramViewHolder) holder, item); // Bind complet si pas de payload
        } else {
            // Rebind partiel (seulement progression)
            boolean progressOnly = false;
            // A single matching payload is enough, and any other payloads in the same batch are
            // ignored.
            for (Object p : payloads) {
                if (PAYLOAD_PROGRESS_UPDATE.equals(p)) {
                    progressOnly = true;
                    break;
                }
            }

            if (progressOnly) {
                ChannelProgramViewHolder viewHolder = (ChannelProgramViewHolder) holder;
                // Mettre à jour UNIQUEMENT les éléments liés à la progression
                Context ctx = viewHolder.itemView.getContext();
                // Without a context no progress can be computed, so the row is shown as not
                // airing.
                if (ctx == null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.itemView.setSelected(false);
                    return;
                }
                ProgramProgress pp = ProgramProgress.of(ctx, item.startMs, item.endMs);
                // The bar is shown only when the program is live and has a duration, which matches
                // the full bind.
                boolean hadLiveProgress = pp != null && pp.live && pp.hasDuration();

                if (hadLiveProgress) {
                    // The percent is also stored in item.progress, so the item keeps the last
                    // value shown.
                    viewHolder.progressBar.setProgress(item.progress = pp.progressPercent);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setSelected(true); // Actif
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.itemView.setSelected(false); // Pas actif
                }
            } else {
                // Payload inconnu, faire un bind complet
                bindChannelItem((ChannelProgramViewHolder) holder, item);
            }
        }
    }


    /**
     * setHasStableIds has to be called before any observer is registered, which the constructor
     * guarantees. Updates start here, and attaching restarts them.
     */
    public ChannelHistoryAdapter(VideoPlayerActivity_TV context) {
        super(diffCallback);
        this.playerActivity = context;
        setHasStableIds(true);
        startUpdates();
    }

    /**
     * Parses EPG times of 14 digits, a space and a zone offset such as +0100. Because the pattern
     * includes Z, that offset fixes the instant. Title, start and end are set together only when
     * both times parse. A parse error or a null field is swallowed and leaves the item unchanged.
     */
    public static void updateProgramTimes(ChannelHistoryItem item, EPGEntity epgEntity) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date start = format.parse(epgEntity.startTime);
            Date stop = format.parse(epgEntity.stopTime);
            if (start != null && stop != null) {
                long startTime = start.getTime();
                long stopTime = stop.getTime();
                item.programTitle = epgEntity.title;
                item.startMs = startTime;
                item.endMs = stopTime;
                Log.d(
                        TAG,
                        "Programme mis à jour: "
                                + epgEntity.title
                                + ", Début: "
                                + new Date(startTime)
                                + ", Fin: "
                                + new Date(stopTime));
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Fills every view of a channel row and installs fresh listeners. It returns early, leaving
     * the holder as it was, when the item or its channel is null.
     */
    public void bindChannelItem(
            @NonNull ChannelProgramViewHolder holder,
            ChannelHistoryItem item) {
        if (item == null) {
            return; // Ne rien faire si l'item est null
        }
        ChaineTVEntity channel = item.channel;
        if (channel == null) {
            return; // Ne rien faire si la chaîne est null
        }

        // Contexte de l'activité, sinon celui de la vue
        Context adapterContext = playerActivity;
        if (adapterContext == null)
            adapterContext = holder.itemView.getContext(); // Fallback si activity pas défini

        // Bind UI Canal
        holder.channelName.setText(channel.getDisplayName());
        String logoUrl = channel.getLogoUrl();
        if (logoUrl != null && !logoUrl.isEmpty()) {
            // Glide shows the placeholder while the logo loads and again if the load fails. Rows
            // without a URL get the same placeholder, so a recycled view never keeps an old logo.
            Glide.with(adapterContext)
                    .load(channel.getLogoUrl())
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .error(R.drawable.programguide_icon_placeholder)
                    .into(holder.channelLogo);
        } else {
            holder.channelLogo.setImageResource(R.drawable.programguide_icon_placeholder);
        }

        // Bind UI Programme
        holder.programTitle.setText(item.programTitle);

        // EPG et Progression
        ProgramProgress pp =
                ProgramProgress.of(
                        adapterContext,
                        item.startMs,
                        item.endMs
                );
        // A program counts as valid only when it has a duration. Invalid and non-live programs
        // reset the bar to 0 and hide it.
        boolean hasValidProgram = pp != null && pp.hasDuration();

        // Barre de progression
        if (hasValidProgram) {
            if (pp.live) { // Utiliser la propriété 'live' de ProgramProgress
                holder.progressBar.setProgress(item.progress = pp.progressPercent);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else { // Pas en cours de diffusion mais programme existe -> masquer barre
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else { // Pas de programme valide -> masquer barre
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.GONE);
        }

        // État sélectionné (programme en cours de diffusion)
        boolean isProgramActiveNow = pp != null && pp.live;

        holder.itemView.setSelected(isProgramActiveNow); // Sélectionné si progression EPG active

        // Horaires du programme si le programme est valide
        if (hasValidProgram) {
            // The holder's formatter is reused. Its zone is set to the device default on every
            // bind, so times show in local time.
            SimpleDateFormat sdf = holder.timeFormat; // Utiliser le formateur pré-chargé
            sdf.setTimeZone(TimeZone.getDefault());
            String timeString =
                    IptvUtils.formatTime(adapterContext, item.startMs, sdf) + " - " + IptvUtils.formatTime(adapterContext, item.endMs, sdf);
            // Clearing the holder's StringBuilder before appending lets it be reused across binds
            // instead of building a new string each time.
            holder.timeBuilder.setLength(0);
            holder.programTime.setText(holder.timeBuilder.append(timeString).toString());
            holder.programTime.setVisibility(View.VISIBLE);
        } else {
            holder.programTime.setVisibility(View.GONE);
        }

        // Listeners
        holder.itemView.setOnClickListener(new ChannelHistoryClickListener(this, item, 0));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener3(this, item, 0));
        holder.itemView.setOnFocusChangeListener(new ViewFocusListener(holder, 1));
    }


    @Override
    public int getItemCount() {
        // Taille de la liste courante
        return getCurrentList().size();
    }

    @Override
    public long getItemId(int position) {
        // Protection contre l'accès hors limite
        if (position < 0 || position >= getCurrentList().size()) return RecyclerView.NO_ID;

        // Because of the bounds check above, the get call cannot go out of range even if the list
        // shrinks between calls.
        RowItem rowItem = (RowItem) getCurrentList().get(position);

        // The clear row and any channel row without a channel report NO_ID. Every other row uses
        // the channel id.
        if (rowItem instanceof EmptyListEntry) {
            return RecyclerView.NO_ID;
        } else if (rowItem instanceof ChannelRow) {
            ChannelHistoryItem item = ((ChannelRow) rowItem).channel;
            if (item != null && item.channel != null) {
                return item.channel.id;
            }
        }
        return RecyclerView.NO_ID;
    }


    @Override
    public int getItemViewType(int position) {
        // Protection contre l'accès hors limite
        if (position < 0 || position >= getCurrentList().size()) return 1;

        RowItem rowItem = (RowItem) getCurrentList().get(position);
        return rowItem != null ? rowItem.getViewType() : 1; // Fallback
    }


    /**
     * The field is cleared only when the popup was actually showing. A popup that is not showing
     * stays referenced.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /** Shows the given rows as they are (a copy of the current rows less one removed entry). */
    public void replaceChannels(List<Object> rows) {
        // ListAdapter diffs this list against the current one, so the caller must not modify it
        // after handing it over.
        submitList(rows);
    }

    /**
     * The list must not be null. For example, 15 items give 11 rows (the clear row and the first
     * 10), and an empty list gives only the clear row.
     */
    public void submitChannels(ArrayList<ChannelHistoryItem> items) {
        List<Object> rows = new ArrayList<>();

        // Toujours ajouter la ligne "Vider l'historique" en premier
        rows.add(new EmptyListEntry());

        if (!items.isEmpty()) {
            int limit = Math.min(items.size(), 10); // 10 chaînes au plus
            for (int i = 0; i < limit; i++) {
                rows.add(new ChannelRow(items.get(i)));
            }
        }
        submitList(rows);
    }


    public void startUpdates() {
        stopUpdates();
        updateScheduler = Executors.newSingleThreadScheduledExecutor();
        // Planifier la mise à jour périodique toutes les minutes
        updateScheduler.scheduleAtFixedRate(new VisibleItemsRunnable(this, 0), 0, 60, TimeUnit.SECONDS);
        Log.d(TAG, "Executor de mise à jour EPG/Progression démarré.");
    }

    public void stopUpdates() {
        if (updateScheduler != null && !updateScheduler.isShutdown()) {
            // shutdownNow interrupts a running task, and clearing the field lets the next
            // startUpdates create a new scheduler.
            updateScheduler.shutdownNow();
            updateScheduler = null;
            Log.d(TAG, "Executor de mise à jour EPG/Progression arrêté.");
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The constructor has already started a scheduler, and startUpdates stops it first, so
        // only one update loop runs after attaching.
        startUpdates(); // Démarrer les mises à jour quand l'adapter est lié
    }

    @NonNull
    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the clear row. Any other type inflates the channel layout, which matches the
        // fallback in getItemViewType.
        if (viewType == 0) { // Vider
            View view =
                    LayoutInflater.from(playerActivity)
                            .inflate(R.layout.clear_history_item, parent, false);
            return new ClearHistoryViewHolder(view);
        } else { // Chaîne (viewType 1 ou autre)
            View view =
                    LayoutInflater.from(playerActivity)
                            .inflate(R.layout.channel_history_item, parent, false);
            return new ChannelProgramViewHolder(view);
        }
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stopping here means no scheduled task keeps running after the adapter has left its
        // RecyclerView.
        stopUpdates(); // Arrêter les mises à jour quand l'adapter est détaché
        this.recyclerView = null;
    }


    public void setOnChannelHistoryItemClickListener(ChannelHistoryHolder listener) {
        this.clickListener = listener;
    }

}
