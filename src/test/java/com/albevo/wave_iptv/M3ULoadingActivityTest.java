package com.albevo.wave_iptv;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11 (#8 screens): the active playlist reloaded from its M3U URL, as the profile screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class M3ULoadingActivityTest {

    @Test
    public void activePlaylistIsReloadedFromItsUrl() throws Exception {
        try (LocalHost host = new LocalHost()) {
            host.bodies.put("/tv.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n"
                    + "#EXTINF:-1 group-title=\"News\",News Two\nhttp://127.0.0.1/live/2.ts\n");
            TestSession session = new TestSession("M3U", host.url("/tv.m3u"));
            Robolectric.buildActivity(M3ULoadingActivity.class,
                    new Intent(session.context, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true)).setup();
            LocalHost.await(() -> LocalHost.count(session.db(), "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", session.playlistId) == 2);
        }
    }
}
