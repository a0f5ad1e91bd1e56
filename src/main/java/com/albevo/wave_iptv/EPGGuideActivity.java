/*
 * Shows a programme guide beside a preview player. onCreate builds the player from a string
 * resource URL, links the timeline and channel lists through one scroll listener, installs empty
 * adapters, and only then starts EpgLoadTask2 to fill them. setupTimeline replaces the timeline
 * with half-hour labels for a span and records the span's start in the static startDate. A
 * current-time marker is placed on resume and refreshed by a task posted to the handler, which
 * onPause removes. The player is paused, resumed and released along the same lifecycle.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callbacks.CallbackAdapter;
import app.epg.EpgLoadTask2;
import androidx.emoji2.text.TripleTaskRunnable;
import androidx.leanback.app.ListScrollListener;
import androidx.leanback.app.RepeatingViewTask;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.EpgAdapter;
import app.epg.GroupTimelineAdapter;
import app.util.IptvUtils;
import app.util.PlaybackDeviceQuirks;

import com.haxapps.waveiptv.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EPGGuideActivity extends BaseActivity {

    public EpgAdapter adapter;
    public RecyclerView channelList;
    public ExoPlayer player;
    public PlayerView playerView;
    /**
     * Static, so it is shared by every instance and outlives the activity; setupTimeline sets it
     * to the unrounded start of the span.
     */
    public static Date startDate;
    public final Handler handler = new Handler();

    public final RepeatingViewTask timeIndicatorUpdater = new RepeatingViewTask(this, 11);



    /**
     * Labels run every 30 minutes from the first full hour at or after startTime up to endTime
     * inclusive. For a start of 10:20 and an end of 12:00, the calendar moves to 11:20, is cut to
     * 11:00, and yields 11:00, 11:30 and 12:00. A startTime after endTime leaves the list empty
     * but still installs the adapter.
     */
    public static void setupTimeline(EPGGuideActivity activity, long startTime, long endTime) {
        ArrayList<String> timeSlots = new ArrayList<>();
        if (startTime <= endTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);

            // Round the start time up to the next full hour
            if (calendar.get(Calendar.MINUTE) != 0) {
                calendar.add(Calendar.HOUR, 1);
                calendar.set(Calendar.MINUTE, 0);
            }

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(endTime);
            DateFormat dateformat = new SimpleDateFormat(IptvUtils.timeFormatPattern(activity), Locale.getDefault());
            DateFormat baseDate = new SimpleDateFormat("dd/MM", Locale.getDefault());
            while (!calendar.after(endCalendar)) {
                String time = dateformat.format(calendar.getTime());
                // A label that reads exactly "00:00" gets the day and month in front, marking the
                // change of day on the timeline.
                if (time.equals("00:00")) {
                    time = baseDate.format(calendar.getTime()) + " " + time;
                }
                timeSlots.add(time);
                calendar.add(Calendar.MINUTE, 30);
            }
        }
        EPGGuideActivity.startDate = new Date(startTime);
        RecyclerView timelineRecyclerView = activity.findViewById(R.id.rvTimeline);
        timelineRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        GroupTimelineAdapter timelineAdapter = new GroupTimelineAdapter(timeSlots, activity);
        timelineRecyclerView.setAdapter(timelineAdapter);
        // Runs on a later turn of the main loop, after the adapter set above, with the same list
        // that adapter shows.
        timelineRecyclerView.post(new TripleTaskRunnable(activity, timeSlots, timelineRecyclerView, 21));
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_guide);
        playerView = findViewById(R.id.player_view_epg);

        String videoUrl = getString(R.string.text_url_du_flux_vidéo_ici);

        // Runs before the player is built, so any workaround it applies is already in place for
        // the new ExoPlayer.
        PlaybackDeviceQuirks.applyWorkarounds(this);

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        // An empty resource leaves the player built and attached but with no media item.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            MediaItem mediaItem = MediaItem.fromUri(videoUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
        }

        RecyclerView timelineRecyclerView = findViewById(R.id.rvTimeline);
        RecyclerView rvTimeline = findViewById(R.id.rvTimeline);
        RecyclerView rvChannelList = findViewById(R.id.rvChannelList);

        ArrayList<RecyclerView> recyclerViews = new ArrayList<>();
        recyclerViews.add(rvTimeline);
        recyclerViews.add(rvChannelList);

        ListScrollListener scrollListener = new ListScrollListener();
        // The listener is handed both lists and added to each of them below, so one object sees
        // scrolls from either list.
        scrollListener.b = recyclerViews;

        for (RecyclerView recyclerView : recyclerViews) {
            recyclerView.addOnScrollListener(scrollListener);
        }

        channelList = findViewById(R.id.rvChannelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        channelList.setLayoutManager(mLayoutManager);
        // The guide rows start empty; EpgLoadTask2 fills their channels and programmes. The row
        // listener carries this activity to the programmes' focus handler (FocusChangeHandler 8).
        adapter = new EpgAdapter(this, new ArrayList<>(), new HashMap<>(), new CallbackAdapter(this, 9));
        channelList.setAdapter(adapter);

        // Set up the timeline with an empty list first
        timelineRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        timelineRecyclerView.setAdapter(new GroupTimelineAdapter(new ArrayList<>(), this));

        // Load data asynchronously
        EpgLoadTask2 task = new EpgLoadTask2(this);
        // Started last because the task fills the adapters created above.
        task.execute();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Nulling the field makes the null checks in onPause and onResume skip a released
            // player.
            player.release();
            player = null;
        }
    }





    @Override
    public final void onPause() {
        super.onPause();
        // Without this the updater would keep running while the activity is paused, and the post
        // in the next onResume would queue a second run beside it.
        handler.removeCallbacks(timeIndicatorUpdater);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // --- Démarrer la mise à jour de l'indicateur ---
        // Position initiale
        updateTimeIndicatorPosition();
        // Planifier les mises à jour
        handler.post(timeIndicatorUpdater);
        if (player != null) {
            player.play();
        }
    }

    // Helper pour la position initiale
    public void updateTimeIndicatorPosition() {
        final float PIXELS_PER_MINUTE = 200f / 15f;
        float leftIndicatorMarginStart = 200f;
        Calendar calendar = Calendar.getInstance();
        int minutesInHour = calendar.get(Calendar.MINUTE);
        // The offset is 200 pixels plus 200/15 pixels per minute past the last half hour. At
        // minute 40, 40 % 30 = 10 gives 200 + 133.3, which is 333 after the int cast. Margins are
        // raw pixels, not dp.
        float offset = leftIndicatorMarginStart + PIXELS_PER_MINUTE * (minutesInHour % 30);
        View currentTimeIndicator = findViewById(R.id.currentTimeIndicator);
        if (currentTimeIndicator != null) {
            // The cast requires the marker to sit in a RelativeLayout; other layout params would
            // throw ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentTimeIndicator.getLayoutParams();
            layoutParams.setMargins((int) offset, 0, 0, 0);
            currentTimeIndicator.setLayoutParams(layoutParams);
        }
    }

    public final void showProgramDetails(EPGEntity epgEntity) {
        TextView tvProgramName = findViewById(R.id.tvProgramName);
        TextView tvProgramDescription = findViewById(R.id.tvProgramDescription);
        TextView tvProgramTime = findViewById(R.id.tvProgramTime);
        tvProgramName.setText(epgEntity.title);
        tvProgramDescription.setText(epgEntity.description);
        // Format start and stop times
        try {
            // Both times are parsed in the XMLTV form, shown in the app's clock format and joined
            // by " - "; a parse failure shows the unknown-times text instead.
            DateFormat xmltvFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            DateFormat displayFormat = new SimpleDateFormat(IptvUtils.timeFormatPattern(this), Locale.getDefault());
            Date startDate = xmltvFormat.parse(epgEntity.startTime);
            Date endDate = xmltvFormat.parse(epgEntity.stopTime);
            String timeDisplay = displayFormat.format(startDate) + " - " + displayFormat.format(endDate);
            tvProgramTime.setText(timeDisplay);
        } catch (ParseException e) {
            e.printStackTrace();
            tvProgramTime.setText(getString(R.string.validation_horaires_inconnus));
        }
    }





}
