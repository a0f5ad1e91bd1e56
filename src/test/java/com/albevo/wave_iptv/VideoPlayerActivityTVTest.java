package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.haxapps.waveiptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 32 (#8): a live channel as the EPG search starts it (no media decoding here: the stream URL the player gets). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTVTest {

    @Test
    public void playsTheChannelShowsItsNameAndZapsToTheNextOfItsGroup() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/list.m3u");
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Info', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            String[] names = {"Info 24", "Météo", "Sport"};
            for (int i = 0; i < names.length; i++) {
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, displayOrder, groupId) VALUES (?, ?, ?, ?, ?, ?, ?, 5)",
                        new Object[]{i + 1, session.userId, session.playlistId, names[i], "http://localhost/live/u/p/" + (i + 1) + ".ts", "c" + i, i});
            }
            return null;
        });
        // the extras EpgLoader.startVideoPlayer sends for a channel found by the search
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://localhost/live/u/p/1.ts").putExtra("filmName", "Info 24")
                .putExtra("channelId", 1).putExtra("channelGroupId", 5L).putExtra("launchedFromSearch", true)
                .putExtra("actualChannelId", 1);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        TestSession.idle(1500);

        assertEquals("http://localhost/live/u/p/1.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Info 24", ((TextView) player.findViewById(R.id.tvChannelName)).getText().toString());

        player.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        TestSession.idle(1000);
        assertEquals("http://localhost/live/u/p/2.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Météo", ((TextView) player.findViewById(R.id.tvChannelName)).getText().toString());
    }
}
