/*
 * The test writes a user, active playlist 7, one channel with tvgId "info.fr" and two EPG
 * programmes straight into the database. It stores playlist 7 as the active one in SessionPrefs
 * and launches EPGGuideActivity. It waits for the timeline to fill and lays out the channel list
 * at 1920 by 1080. It checks the row and its two programmes, then the detail panel when the second
 * programme gets focus, and then that a row click sets the player's media item.
 * forgetSharedInstances runs before and after the test and closes and clears the database and
 * session singletons.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.session.SessionManager2;

import com.haxapps.waveiptv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** EPG guide screen: the active playlist's channels with their programmes, details on focus, play on click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EPGGuideActivityTest {

    @Before
    @After
    public void forgetSharedInstances() {
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
    }

    @Test
    public void guideShowsEachChannelsProgrammesAndPlaysTheClickedChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SupportSQLiteDatabase db = AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        db.execSQL("INSERT INTO users (userId, name) VALUES (?, ?)", new Object[]{1L, "Test"});
        db.execSQL("INSERT INTO playlists (playlistId, userOwnerId, name, type, isActive) VALUES (?, ?, ?, ?, ?)",
                new Object[]{7L, 1L, "Liste", "M3U", 1});
        db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, logoUrl, tvgId) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, 1L, 7L, "Info 24", "http://localhost/live/info.ts", "", "info.fr"});
        // The start and stop columns are written as text with a zone offset, using Locale.US so
        // the digits are not localized.
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        long now = System.currentTimeMillis();
        // The offsets are minutes from now. Le journal runs from 90 to 30 minutes ago, so it is
        // over. La météo runs from 30 minutes ago to 30 minutes ahead, so it is on now.
        String[][] programmes = {{"Le journal", "-90", "-30"}, {"La météo", "-30", "30"}};
        for (String[] p : programmes) {
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{7L, "info.fr", p[0], "À la une", xmltv.format(new Date(now + Long.parseLong(p[1]) * 60000L)),
                            xmltv.format(new Date(now + Long.parseLong(p[2]) * 60000L))});
        }
        // commit() writes the preference synchronously, so the activity reads playlist 7 as soon
        // as it starts.
        context.getSharedPreferences("SessionPrefs", Context.MODE_PRIVATE).edit().putLong("activePlaylistId", 7L).commit();

        EPGGuideActivity activity = Robolectric.buildActivity(EPGGuideActivity.class).setup().get();
        RecyclerView channels = activity.findViewById(R.id.rvChannelList);
        RecyclerView timeline = activity.findViewById(R.id.rvTimeline);
        // The loop waits up to 1000 rounds of 10 ms, about 10 seconds, for the background load to
        // fill the timeline.
        for (int i = 0; i < 1000 && timeline.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact 1920 by 1080 measure and layout make the RecyclerView create its rows, so
        // getChildAt(0) returns the channel row.
        channels.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 1920, 1080);

        assertEquals(1, channels.getAdapter().getItemCount());
        View row = channels.getChildAt(0);
        assertEquals("Info 24", ((TextView) row.findViewById(R.id.tvChannelName)).getText().toString());
        RecyclerView rowProgrammes = row.findViewById(R.id.rvPrograms);
        assertEquals(2, rowProgrammes.getAdapter().getItemCount());
        // Position 1 in the row's programme list must hold La météo, the later of the two
        // programmes.
        View weather = rowProgrammes.getLayoutManager().findViewByPosition(1);
        assertEquals("La météo", ((TextView) weather.findViewById(R.id.tvProgramTitle)).getText().toString());

        // The focus listener is called directly in place of moving focus, and it must copy the
        // programme's title and description into the detail panel.
        weather.getOnFocusChangeListener().onFocusChange(weather, true);
        assertEquals("La météo", ((TextView) activity.findViewById(R.id.tvProgramName)).getText().toString());
        assertEquals("À la une", ((TextView) activity.findViewById(R.id.tvProgramDescription)).getText().toString());

        // A click on the channel row must load that channel's urlStream into the player.
        row.performClick();
        assertEquals("http://localhost/live/info.ts",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
