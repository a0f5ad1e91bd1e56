/*
 * Shows a list of programmes for the TV player, giving each row its title, a formatted time span
 * and a progress bar built from the programme's UTC start and stop strings. setPrograms hands
 * lists to ListAdapter's diffing. setCurrentIndex and setSelectedPosition move a single
 * highlighted row: they post refresh tasks for the old and new rows and bring the selection into
 * view through ensureVisible and scrollToViewHolder. Partial rebinds carrying SELECTION_CHANGED or
 * PROGRESS_CHANGED update only the highlight or only the progress bar. A RepeatingViewTask is
 * posted on the main handler while the adapter is attached to a RecyclerView and removed on
 * detach.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.app.RepeatingViewTask;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import app.util.ClickHandler2;
import app.util.FocusChangeHandler;
import app.util.IptvUtils;
import app.util.ProgramProgress;
import app.util.ProgramStatus;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class EpgMiniAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {
    private static final String TAG = "MiniEpgAdapter";
    /**
     * Set in onAttachedToRecyclerView and cleared on detach only when that same view leaves. While
     * it is null, ensureVisible and scrollToViewHolder do nothing.
     */
    public RecyclerView recyclerView;
    /**
     * Adapter position of the highlighted row, or -1 for none. setSelectedPosition only stores
     * values below getCurrentList().size().
     */
    public int selectedPosition = -1;
    public final VideoPlayerActivity_TV context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops a second attach from posting progressUpdater again before a detach has removed it.
     */
    public boolean progressRunning = false;
    public RepeatingViewTask progressUpdater;
    public final VideoPlayerActivity_TV playerActivity;
    /**
     * Formats start and stop for display in the device's default time zone, using the pattern from
     * IptvUtils.timeFormatPattern.
     */
    public final SimpleDateFormat displayFormat;
    /**
     * Parses the guide's start and stop strings: date and time digits followed by a numeric offset
     * that the Z field reads from the text. The same formatter is shared by bindItem, the
     * PROGRESS_CHANGED payload and findCurrentProgramPosition.
     */
    public final SimpleDateFormat utcFormat;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Full bind without payloads. bindItem resets every part of the row because holders
            // are recycled.
            MiniEpgViewHolder vh = (MiniEpgViewHolder) viewHolder;
            bindItem(vh, i);
        }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
            boolean progressHandled;
            MiniEpgViewHolder vh = (MiniEpgViewHolder) viewHolder;
            boolean selectionHandled = false;
            if (list.isEmpty()) {
                bindItem(vh, i);
                return;
            }
            Iterator iterator = list.iterator();
            progressHandled = false;
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if ("SELECTION_CHANGED".equals(obj)) {
                    vh.setSelectionState(i == selectedPosition);
                    selectionHandled = true;
                }
                if ("PROGRESS_CHANGED".equals(obj)) {
                    EPGEntity layoutManager = (EPGEntity) getItem(i);
                    try {
                        Date progressUpdate = utcFormat.parse(layoutManager.startTime);
                        Date stopDate = utcFormat.parse(layoutManager.stopTime);
                        if (progressUpdate != null && stopDate != null) {
                            // The start and stop millis give a fresh ProgramProgress. A null date
                            // or any parse exception clears the bar with bindProgress(null).
                            ProgramProgress progressUpdate1 = ProgramProgress.of(context, progressUpdate.getTime(), stopDate.getTime());
                            vh.bindProgress(progressUpdate1);
                        } else {
                            vh.bindProgress(null);
                        }
                    } catch (Exception e) {
                        vh.bindProgress(null);
                    }
                    progressHandled = true;
                }
            }
            // Only unknown payloads arrived. The default adapter behaviour falls back to the
            // two-argument onBindViewHolder, which means a full bindItem.
            if (!selectionHandled && !progressHandled) {
                super.onBindViewHolder(viewHolder, i, list);
                return;
            }
            // When only PROGRESS_CHANGED came, the highlight is still reapplied from
            // selectedPosition.
            if (!selectionHandled) {
                if (i == selectedPosition) {
                    selectionHandled = true;
                }
                vh.setSelectionState(selectionHandled);
            }
        }

    public EpgMiniAdapter(VideoPlayerActivity_TV context, ItemDiffCallback itemDiffCallback, VideoPlayerActivity_TV playerActivity) {
        super(itemDiffCallback);
        this.context = context;
        this.playerActivity = playerActivity;
        this.displayFormat = new SimpleDateFormat(IptvUtils.timeFormatPattern(context), Locale.getDefault());
        this.displayFormat.setTimeZone(TimeZone.getDefault());
        this.utcFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        this.utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Fills a row and rewires its listeners. It depends on the field mapping made in
     * onCreateViewHolder: the title goes into the holder's timeView field and the time span into
     * its nameView field.
     */
    public final void bindItem(MiniEpgViewHolder viewHolder, int i) {
            EPGEntity epgEntity = (EPGEntity) getItem(i);
            TextView nameView = viewHolder.timeView;
            TextView timeView = viewHolder.nameView;
            nameView.setText(epgEntity.title);
            viewHolder.setSelectionState(i == selectedPosition);
            try {
                Date startDate = utcFormat.parse(epgEntity.startTime);
                Date stopDate = utcFormat.parse(epgEntity.stopTime);
                // A null date is turned into an exception so that the same catch shows the
                // fallback text and hides the progress bar (8 is View.GONE).
                if (startDate == null || stopDate == null) {
                    throw new IllegalStateException("Parsed dates are null");
                }
                long startMillis = startDate.getTime();
                long endMillis = stopDate.getTime();
                timeView.setText(IptvUtils.formatProgramTime(context, startMillis, endMillis, displayFormat));
                ProgramProgress progress = ProgramProgress.of(context, startMillis, endMillis);
                viewHolder.bindProgress(progress);
            } catch (Exception e) {
                timeView.setText(context.getString(R.string.text__3));
                viewHolder.progressBar.setVisibility(8);
            } finally {
                // Runs whether or not parsing succeeded. logTimeshiftMetadata parses again on its
                // own and catches its own exceptions.
                logTimeshiftMetadata(epgEntity);
            }
            // New click, focus and key listeners are set on every bind, replacing the ones
            // attached for the row's previous item.
            viewHolder.itemView.setOnClickListener(new ClickHandler2(this, viewHolder, epgEntity));
            viewHolder.itemView.setOnFocusChangeListener(new FocusChangeHandler(this, viewHolder, 7));
            viewHolder.itemView.setOnKeyListener(new ChannelKeyListener(this, viewHolder, 9));
        }

    /**
     * The same position, or -1 when nothing is selected, does nothing. A position below -1, or at
     * or past the list size, clears an existing selection and posts a refresh for the old row.
     * Anything else is stored, refreshes are posted for the old row (if any) and the new one, and
     * the row is scrolled into view. Example with 10 items and selection 3: 12 clears to -1, and 5
     * stores 5 and posts tasks for rows 3 and 5. Passing -1 with selection 3 takes the last
     * branch: it posts tasks for 3 and -1 and skips the scroll.
     */
    public final void setSelectedPosition(int position) {
            if (position == this.selectedPosition || position < -1) {
                if (position >= -1 || this.selectedPosition == -1) {
                    return;
                }
                int oldPosition = this.selectedPosition;
                this.selectedPosition = -1;
                // Refreshes are posted to the main looper rather than run inline, so they run
                // after the current call returns.
                new Handler(Looper.getMainLooper()).post(new SelectionRefreshTask(this, oldPosition, 1));
                return;
            }
            if (position >= getCurrentList().size()) {
                if (this.selectedPosition != -1) {
                    int i = this.selectedPosition;
                    this.selectedPosition = -1;
                    new Handler(Looper.getMainLooper()).post(new SelectionRefreshTask(this, i, 2));
                    return;
                }
                return;
            }
            int oldPosition = this.selectedPosition;
            this.selectedPosition = position;
            if (oldPosition != -1) {
                new Handler(Looper.getMainLooper()).post(new SelectionRefreshTask(this, oldPosition, 3));
            }
            new Handler(Looper.getMainLooper()).post(new SelectionRefreshTask(this, this.selectedPosition, 4));
            Log.d(TAG, "setSelectedPosition: Nouvelle position = " + position);
            if (this.selectedPosition != -1) {
                ensureVisible(this.selectedPosition);
            }
        }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
            // Posted once per attach cycle; progressRunning keeps a repeated attach from posting
            // the updater again.
            if (!this.progressRunning) {
                this.progressUpdater = new RepeatingViewTask(this, 13);
                this.handler.post(this.progressUpdater);
                this.progressRunning = true;
                Log.d(TAG, "Progress updater démarré");
            }
        }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // nameView receives the view found under epg_time and timeView the one under
            // epg_title; bindItem swaps them back when filling the row.
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_epg_mini, parent, false);
            MiniEpgViewHolder miniEpgViewHolder = new MiniEpgViewHolder(inflate);
            miniEpgViewHolder.nameView = (TextView) inflate.findViewById(R.id.epg_time);
            miniEpgViewHolder.timeView = (TextView) inflate.findViewById(R.id.epg_title);
            miniEpgViewHolder.progressBar = (ProgressBar) inflate.findViewById(R.id.epg_progress);
            return miniEpgViewHolder;
        }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            if (this.recyclerView == recyclerView) {
                this.recyclerView = null;
            }
            // Removing progressUpdater from the handler stops further runs once the list is
            // detached.
            if (this.progressRunning) {
                this.handler.removeCallbacks(this.progressUpdater);
                this.progressRunning = false;
                Log.d(TAG, "Progress updater arrêté");
            }
        }

    @Override
    public final void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
            // Runs after a submitted list has been committed and re-scrolls to the stored
            // selection, which is not checked against the new list's size.
            if (this.selectedPosition != -1) {
                ensureVisible(this.selectedPosition);
            }
        }

    /** The programmes of the listed day (null empties the list), as the player's EPG load hands them over. */
    public final void setPrograms(List<?> programs) {
        // Always a fresh ArrayList, because ListAdapter skips a submitList call that passes the
        // instance it already holds.
        submitList(programs == null ? null : new java.util.ArrayList<Object>(programs));
    }

    /** The live programme's row: selected and kept in view. */
    public final void setCurrentIndex(int index) {
        // Same rules as setSelectedPosition, so an index past the list clears the selection
        // instead.
        setSelectedPosition(index);
    }

    /**
     * Only logs a timeshift request preview; nothing is stored or returned. Start and stop are
     * parsed in UTC with a local formatter, and a stop at or before the start is pushed to one
     * minute after it. Both times are then shifted by the configured offset, so the duration is
     * unaffected and only startParam moves.
     */
    public final void logTimeshiftMetadata(EPGEntity program) {
            if (program.startTime == null || program.stopTime == null) {
                return;
            }
            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date startDate = sourceFormat.parse(program.startTime);
                Date stopDate = sourceFormat.parse(program.stopTime);
                if (startDate == null || stopDate == null) {
                    return;
                }
                long startMs = startDate.getTime();
                long stopMs = stopDate.getTime();
                if (stopMs <= startMs) {
                    // Example: equal start and stop become a 60000 ms window, which gives
                    // durationMinutes 1.
                    stopMs = startMs + 60000;
                }
                int offsetMinutes = IptvUtils.timeshiftOffsetMinutes(context);
                // Cast to long before multiplying so the product is computed in long arithmetic.
                // For example, 30 minutes gives 1800000 ms.
                long offsetMs = (long) offsetMinutes * 60000L;
                long adjustedStartMs = startMs + offsetMs;
                long adjustedStopMs = stopMs + offsetMs;
                // Integer division truncates. A 90.5-minute programme gives 90, and a 30-second
                // one gives 0, which the next check raises to 1.
                long durationMinutes = (adjustedStopMs - adjustedStartMs) / 60000;
                if (durationMinutes <= 0) {
                    durationMinutes = 1;
                }
                SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
                requestFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String startParam = requestFormat.format(new Date(adjustedStartMs));
                // The status compares the unshifted times with the current clock.
                ProgramStatus status = IptvUtils.programStatus(startMs, stopMs, System.currentTimeMillis());
                Log.d(TAG, "buildTimeshiftMetadata: program=\"" + program.title + "\" startUtc=" + startMs + " endUtc=" + stopMs + " durationMinutes=" + durationMinutes + " startParam=" + startParam + " state=" + status + " offsetMinutes=" + offsetMinutes);
                Log.d(TAG, "Computed timeshift URL preview: timeshift.php?stream=<ID>&start=" + startParam + "&duration=" + durationMinutes + " (offsetMinutes=" + offsetMinutes + ")");
            } catch (Exception e) {
                Log.e(TAG, "buildTimeshiftMetadata: unable to compute UTC window", e);
            }
        }

    /**
     * Scans in list order and returns the first index whose ProgramProgress reports live. Null
     * entries and rows with missing or unparsable times are skipped. An empty list, or a list with
     * no live programme, gives -1.
     */
    public final int findCurrentProgramPosition() {
            List programs = getCurrentList();
            if (programs == null || programs.isEmpty()) {
                return -1;
            }
            for (int i = 0; i < programs.size(); i++) {
                EPGEntity program = (EPGEntity) programs.get(i);
                if (program != null) {
                    try {
                        Date startDate = utcFormat.parse(program.startTime);
                        Date stopDate = utcFormat.parse(program.stopTime);
                        if (startDate != null && stopDate != null) {
                            ProgramProgress progress = ProgramProgress.of(context, startDate.getTime(), stopDate.getTime());
                            if (progress != null && progress.live) {
                                return i;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return -1;
        }

    /**
     * If the row is bound right now, it is centered immediately. Otherwise a SelectionRefreshTask
     * for the position is posted to the RecyclerView's queue to run later. Nothing happens while
     * detached or for -1.
     */
    public final void ensureVisible(final int i) {
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView == null || i == -1) {
                return;
            }
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof MiniEpgViewHolder) {
                scrollToViewHolder((MiniEpgViewHolder) viewHolder);
            } else {
                recyclerView.post(new SelectionRefreshTask(this, i, 0));
            }
        }

    /**
     * Centers only through StickyFocusLinearLayoutManager. Any other layout manager, a detached
     * adapter, or a holder at RecyclerView.NO_POSITION (-1) leaves the list as it is.
     */
    public final void scrollToViewHolder(MiniEpgViewHolder holder) {
            RecyclerView listView = recyclerView;
            if (listView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
            if (!(layoutManager instanceof StickyFocusLinearLayoutManager)) {
                return;
            }
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == -1) {
                return;
            }
            ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(recyclerView, adapterPosition);
        }
}
