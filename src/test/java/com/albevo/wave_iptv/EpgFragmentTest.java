package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.epg.DefaultInstanceHolder;
import app.epg.ProgramGuideSchedule;
import app.epg.SimpleChannel;

import com.haxapps.waveiptv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the live TV guide (MainActivity2 "navigateTo=epg" hosting EpgFragment): the active playlist's
 * visible LIVE groups in the group list, the selected group's channels with their programmes of today.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgFragmentTest {

    @Test
    public void guideShowsTheGroupsChannelsWithTheirProgrammesOfToday() throws Exception {
        TestSession session = new TestSession("M3U", "http://127.0.0.1/list.m3u");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long day = midnight.getTimeInMillis();
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId) VALUES (1, ?, ?, 'Info 24', 'http://127.0.0.1/live/1.ts', 'info.fr', 5)",
                    new Object[]{session.userId, session.playlistId});
            String[][] programmes = {{"Le journal", "60", "120"}, {"La météo", "120", "180"}, {"Hier soir", "-120", "-60"}};
            for (String[] p : programmes) {
                db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'info.fr', ?, 'À la une', ?, ?)",
                        new Object[]{session.playlistId, p[0], xmltv.format(new Date(day + Long.parseLong(p[1]) * 60000L)),
                                xmltv.format(new Date(day + Long.parseLong(p[2]) * 60000L))});
            }
            return null;
        });

        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        // not made visible: without a window's layout passes, the guide's loading transition would
        // wait for one by posting itself again and again (a device lays the window out between posts)
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (int i = 0; i < 60 && fragment.currentPrograms.get("1") == null; i++) TestSession.idle(100);

        assertEquals(5L, fragment.currentGroupId);
        assertEquals(1, fragment.currentChannels.size());
        SimpleChannel channel = fragment.currentChannels.get(0);
        assertEquals("Info 24", channel.getName().toString());
        List<String> titles = new ArrayList<>();
        for (ProgramGuideSchedule schedule : fragment.currentPrograms.get("1")) titles.add(schedule.getDisplayTitle());
        assertEquals(List.of("Le journal", "La météo"), titles);
        assertEquals(DefaultInstanceHolder.INSTANCE, fragment.getCurrentState());
    }
}
