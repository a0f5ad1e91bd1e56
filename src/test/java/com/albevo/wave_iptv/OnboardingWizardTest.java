package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.haxapps.waveiptv.R;

import app.session.SessionManager2;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 4, 8 (#7 screens): a fresh install's onboarding, paired by QR code, through the first profile and the playlist's name to the guide. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingWizardTest {

    private static Dialog dialogWith(int viewId) throws InterruptedException {
        LocalHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void qrPairedM3uReachesTheGuideWithTheNamedProfileAndPlaylist() throws Exception {
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        try (LocalHost host = new LocalHost()) {
            host.bodies.put("/tv.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n");
            AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class)).setup().get();
            activity.findViewById(com.github.appintro.R.id.next).performClick();
            LocalHost.await(() -> activity.connectionMenuFragment.uniqueId != null);

            // the phone that scanned the code writes the link under its id
            Map<String, Object> link = new HashMap<>();
            link.put("url", host.url("/tv.m3u"));
            FirebaseDatabase.getInstance().getReference().child("m3uLinks").child(activity.connectionMenuFragment.uniqueId).setValue(link);

            Dialog setup = dialogWith(R.id.btnConfirmFirstSetup);
            ((EditText) setup.findViewById(R.id.etFirstProfileName)).setText("Anna");
            RecyclerView avatars = setup.findViewById(R.id.rvFirstAvatars);
            LocalHost.await(() -> avatars.getChildCount() > 0);
            avatars.getChildAt(0).performClick();
            setup.findViewById(R.id.btnConfirmFirstSetup).performClick();

            Dialog rename = dialogWith(R.id.btnConfirmRename);
            ((EditText) rename.findViewById(R.id.etRenamePlaylistName)).setText("Maison");
            rename.findViewById(R.id.btnConfirmRename).performClick();

            dialogWith(R.id.btnSummaryOk).findViewById(R.id.btnSummaryOk).performClick();
            LocalHost.await(activity::isFinishing);

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
            assertEquals("epg", next.getStringExtra("navigateTo"));
            AppDatabase database = AppDatabase.getInstance(activity);
            assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM users WHERE name = 'Anna' AND avatar = 'profil6'"));
            assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM playlists WHERE name = 'Maison' AND type = 'M3U' AND isActive = 1"));
            assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM chaines_tv"));
        }
    }
}
