/*
 * Shows one channel's guide for a selected date as a list of program rows. updatePrograms sorts
 * the given EpgItems and limits them to that day, measured in the time zone from the app settings.
 * It fills uncovered stretches of ten minutes or more with placeholder rows, submits the result
 * and records which row is live. onCreateViewHolder binds each row's views once. onBindViewHolder
 * fills a row with its time range, duration, title, description, live progress and a clock icon
 * for past programs still in catch-up range. From construction, a single-thread scheduler runs a
 * SwitchRunnable every ten seconds.
 */
package app.epg;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.StringFormatter;
import app.util.IptvUtils;
import app.util.ProgramProgress;
import app.util.ProgramStatus;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ChannelAdapter2 extends ListAdapter {
    /**
     * Upper bound on a single placeholder slot, so a long gap is split into hourly rows.
     */
    public static final long oneHourMillis = TimeUnit.HOURS.toMillis(1);
    /**
     * Smallest uncovered stretch that gets placeholder rows; shorter stretches are closed up by
     * moving the cursor.
     */
    public static final long tenMinutesMillis = TimeUnit.MINUTES.toMillis(10);
    /**
     * Day being shown; null makes updatePrograms fall back to a window around now, and any date
     * other than today disables live highlighting.
     */
    public LocalDate selectedDate;
    public ChaineTVEntity channel;
    public final VideoPlayerActivity_TV activity;
    public final SimpleDateFormat timeFormat;
    public Callback programClickListener;
    public final ScheduledExecutorService scheduler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Position of the first live row in the last submitted list, or -1 when none was found or the
     * date is not today.
     */
    public int currentIndex = -1;

    public ChannelAdapter2(VideoPlayerActivity_TV activity, LocalDate selectedDate, ChaineTVEntity channel) {
        super(new ItemDiffCallback(6));
        this.activity = activity;
        this.selectedDate = selectedDate;
        this.channel = channel;
        // Pattern comes from IptvUtils for this activity, formatted in the device's default time
        // zone.
        this.timeFormat = new SimpleDateFormat(IptvUtils.getTimeFormatPattern(activity), Locale.getDefault());
        this.timeFormat.setTimeZone(TimeZone.getDefault());

        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // Starts immediately and repeats every 10 seconds for the adapter's lifetime.
        this.scheduler.scheduleAtFixedRate(new SwitchRunnable(this, 9), 0, 10, TimeUnit.SECONDS);
    }
    
    /**
     * Splits [t, limit) into consecutive placeholder items no longer than an hour; for example
     * 00:00 to 02:30 yields 00:00–01:00, 01:00–02:00 and 02:00–02:30. It returns an empty list
     * when limit is not after t.
     */
    public final ArrayList buildGapItems(long t, long limit) {
        ArrayList ret = new ArrayList();

        if(limit <= t) return ret;

        // Fills the range with placeholder slots of at most one hour each
        while(t < limit) {
            long e = Math.min(limit, t + oneHourMillis);
            // Defensive stop so the loop cannot spin if a slot would have no length.
            if(e - t <= 0) break;

            // Marks the one slot that contains the current time, and only when the selected date
            // is today.
            boolean cronted = false;
            long now = System.currentTimeMillis();
            if(selectedDate != null && selectedDate.equals(LocalDate.now())) {
                if (now >= t && now < e) {
                    cronted = true;
                }
            }

            Context activity = this.activity;
            String title = activity.getString(R.string.btn_programme_indisponible);
            String description = activity.getString(R.string.text_information_non_disponible);
            // The id is built from the slot start and "gap_", so slots with different starts get
            // distinct ids for the diff callback.
            EpgItem ps = new EpgItem(StringFormatter.concat(t, "gap_"), title, description, t, e, cronted);

            ret.add(ps);

            t = e;
        }

        return ret;
    }
    
    public final void updatePrograms(ArrayList<EpgItem> newPrograms, ChaineTVEntity channel) {
        this.channel = channel;

        // Sorts a copy so the caller's list keeps its order; the cursor walk below visits items in
        // this sorted order.
        ArrayList<EpgItem> sorted = new ArrayList<>(newPrograms);
        Collections.sort(sorted, Comparator.comparingLong(new ValueExtractor()));

        VideoPlayerActivity_TV activity = this.activity;
        long start;
        long end;
        // Day bounds are midnight to next midnight in the settings time zone, converted to epoch
        // milliseconds.
        if (selectedDate == null) start = 0L;
        else
            start = (selectedDate.atStartOfDay(ZoneId.of(IptvUtils.getSettings(activity).getTimeZoneId())).toInstant().toEpochMilli());

        if (selectedDate == null) end = 0L;
        else
            end = (selectedDate.plusDays(1).atStartOfDay(ZoneId.of(IptvUtils.getSettings(activity).getTimeZoneId())).toInstant().toEpochMilli());

        // Reached when selectedDate is null, because both bounds stay 0; the window becomes one
        // hour before now to five hours after.
        if (start >= end) {
            start = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
            end = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(5);
        }

        ArrayList slots = new ArrayList();

        long cursor = start;
        for(EpgItem program : sorted) {
            long pStart = program.startTime;
            long pEnd = program.endTime;

            // Drops items with no positive length and items that start at or after the day's end.
            if(pEnd <= pStart || pStart >= end) continue;

            // Example with start 00:00: a program at 00:30 leaves a 30-minute hole, so one
            // placeholder 00:00–00:30 is added. A program at 01:35 after a cursor of 01:30 only
            // moves the cursor.
            if(pStart - cursor >= tenMinutesMillis) {
                long gapEnd = Math.min(pStart, end);
                slots.addAll(buildGapItems(cursor, gapEnd));
                cursor = gapEnd;
            } else if(pStart > cursor) {
                cursor = pStart;
            }

            // Clipping is used only to decide inclusion and the next cursor; the added item keeps
            // its full start and end times.
            long itemStart = Math.max(pStart, start);
            long itemEnd = Math.min(pEnd, end);

            // A program that ends before the day starts gets itemEnd no later than itemStart and
            // is skipped here.
            if(itemEnd > itemStart) {
                slots.add(program);
                cursor = itemEnd;
            }

            if(cursor >= end) break;
        }

        // With no usable programs, the whole day becomes hourly placeholders, which gives 24 rows
        // for a 24-hour day.
        if(slots.isEmpty()) {
            slots.addAll(buildGapItems(start, end));
        } else if (end - cursor >= tenMinutesMillis) {
            slots.addAll(buildGapItems(cursor, end));
        }

        submitList(slots);

        // currentIndex is recomputed after every submit and stops at the first live slot.
        this.currentIndex = -1;
        if(selectedDate != null && selectedDate.equals(LocalDate.now())) {
            for(int i = 0; i < slots.size(); i++) {
                EpgItem program = (EpgItem) slots.get(i);

                ProgramProgress progress = ProgramProgress.of(activity, program.startTime, program.endTime);

                if(progress != null && progress.live) {
                    this.currentIndex = i;
                    return;
                }
            }
        }
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder6 itemHolder = (ItemViewHolder6) holder;
        Object[] args = new Object[1];
        EpgItem item = (EpgItem) getItem(position);

        String timeRange = IptvUtils.formatTimeRange(activity, item.startTime, item.endTime, this.timeFormat);
        itemHolder.titleView.setText(timeRange);

        StringBuilder durationText = new StringBuilder("(");
        Resources resources = itemHolder.itemView.getContext().getResources();

        // Whole minutes by integer division; a 5,400,000 ms program gives 90.
        int minutes = (int) ((item.endTime - item.startTime) / 60000L);
        args[0] = (int) ((item.endTime - item.startTime) / 60000L);
        String qtyString = resources.getQuantityString(R.plurals.minutes, minutes, args);
        String durationLabel = StringFormatter.appendAndBuild(durationText, qtyString, ")");

        itemHolder.subtitleView.setText(durationLabel);
        itemHolder.badgeView.setText(item.title);

        String description = item.description;
        TextView valueView = itemHolder.valueView;

        if(description != null && !description.isEmpty()) {
            valueView.setText(description);
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);
        }

        ProgramStatus status = IptvUtils.getProgramStatus(item.startTime, item.endTime, System.currentTimeMillis());
        // Unlike buildGapItems, here cronted is true for every row when the date is today; live
        // status comes from the progress check below.
        boolean cronted = false;
        if(selectedDate != null && selectedDate.equals(LocalDate.now())) {
            cronted = true;
        }

        ProgramProgress progress = ProgramProgress.of(activity, item.startTime, item.endTime);
        View detailView = itemHolder.detailView;
        TextView statusView = itemHolder.statusView;
        ProgressBar progressBar = itemHolder.progressBar;

        // Each branch sets selection and visibility both ways, because recycled holders keep the
        // state of the row they showed before.
        if(cronted && progress != null && progress.live) {
            itemHolder.itemView.setSelected(true);
            detailView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            // In this branch live is already true, so percent is progressPercent.
            int percent = progress.live ? progress.progressPercent : 0;
            progressBar.setProgress(percent);
            statusView.setText(percent + "%");
        } else {
            itemHolder.itemView.setSelected(false);
            detailView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }

        long currTime = System.currentTimeMillis();

        // Past programs still inside the channel's catch-up window get a clock icon
        if(status == ProgramStatus.PAST) {
            // catchupDays comes from channel.getOrder(); with 3, catchupStart is now minus
            // 259,200,000 ms, and a past item ending after that gets the icon.
            if(this.channel != null && this.channel.isLive()) {
                int catchupDays = this.channel.getOrder();
                long catchupStart = currTime - (catchupDays * 86400 * 1000L);
                if(catchupDays > 0 && item.endTime > catchupStart) {
                    // Looks the drawable up by name, and a result of 0 means it was not found, so
                    // the icon is cleared instead.
                    int timeIconId = itemHolder.itemView.getContext().getResources().getIdentifier("ic_time", "drawable", itemHolder.itemView.getContext().getPackageName());
                    if(timeIconId != 0) {
                        itemHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(timeIconId, 0, 0, 0);
                        itemHolder.titleView.setCompoundDrawablePadding(8);
                    } else {
                        itemHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    itemHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                itemHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            itemHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Resets alpha in case a recycled view was dimmed elsewhere.
        itemHolder.itemView.setAlpha(1f);

        itemHolder.itemView.setOnClickListener(new ClickHandler(this, itemHolder, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder6 holder = new ItemViewHolder6(LayoutInflater.from(this.activity).inflate(R.layout.program_list_item, parent, false));
        
        ItemViewHolder6 h = holder;
        View itemView = holder.itemView;
        // The mapping of fields to ids does not follow the field names: titleView shows the time,
        // subtitleView the duration, badgeView the program title and valueView the description.
        h.titleView = itemView.findViewById(R.id.programTime);
        h.subtitleView = (TextView) itemView.findViewById(R.id.programDuration);
        h.badgeView = (TextView) itemView.findViewById(R.id.programTitle);
        h.valueView = (TextView) itemView.findViewById(R.id.programDescription);
        h.progressBar = (ProgressBar) itemView.findViewById(R.id.programProgressBar);
        h.statusView = (TextView) itemView.findViewById(R.id.programProgressText);
        h.detailView = (TextView) itemView.findViewById(R.id.programLiveIndicator);


        return holder;
    }
    
    public void setOnProgramClickListener(Callback listener) { this.programClickListener = listener; }

    /** The row at [position] (an EpgItem), read by the row's ClickHandler (kind 2). */
    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }
}
