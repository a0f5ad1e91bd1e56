package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.PanelUrl;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.haxapps.waveiptv.R;

import app.session.SessionManager2;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A fresh install's onboarding, paired by QR code or through the ID card, through the
 * first profile and the playlist's name to the next screen, started once, with the playlist's guide stored.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingWizardTest {

    /** The newest dialog on screen that holds the view (a load that ends first shows its next dialog over it). */
    private static Dialog dialogWith(int viewId) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        LocalHost.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) found[0] = dialog;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** An XMLTV guide with one programme of news.fr around now. */
    static String guide() {
        DateTimeFormatter xmltv = DateTimeFormatter.ofPattern("yyyyMMddHHmmss +0000").withZone(ZoneOffset.UTC);
        Instant now = Instant.now();
        return "<tv><channel id=\"news.fr\"><display-name>News One</display-name></channel><programme channel=\"news.fr\" start=\""
                + xmltv.format(now.minusSeconds(1800)) + "\" stop=\"" + xmltv.format(now.plusSeconds(1800)) + "\"><title>Journal</title></programme></tv>";
    }

    /** A fresh install's onboarding as a new user starts it: no database, no session, no preferences of an earlier test. */
    private static AppIntroActivity freshOnboarding() {
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        app.util.PrefsProvider.instance = null;
        AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class)).setup().get();
        activity.findViewById(com.github.appintro.R.id.next).performClick();
        return activity;
    }

    /** The first profile's dialog: a name and the first avatar. */
    private static void firstProfile(String name) throws InterruptedException {
        Dialog setup = dialogWith(R.id.btnConfirmFirstSetup);
        ((EditText) setup.findViewById(R.id.etFirstProfileName)).setText(name);
        RecyclerView avatars = setup.findViewById(R.id.rvFirstAvatars);
        LocalHost.await(() -> avatars.getChildCount() > 0);
        avatars.getChildAt(0).performClick();
        setup.findViewById(R.id.btnConfirmFirstSetup).performClick();
    }

    /** The process ends: the preferences that an import opened are not a later test's. */
    @After
    public void endProcess() {
        app.util.PrefsProvider.instance = null;
    }

    @Test
    public void qrPairedM3uReachesTheGuideWithTheNamedProfileAndPlaylist() throws Exception {
        try (LocalHost host = new LocalHost()) {
            host.bodies.put("/tv.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"news.fr\" group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n");
            host.bodies.put("/guide.xml", guide());
            AppIntroActivity activity = freshOnboarding();
            LocalHost.await(() -> activity.connectionMenuFragment.uniqueId != null);

            // the phone that scanned the code writes the link under its id
            Map<String, Object> link = new HashMap<>();
            link.put("url", host.url("/tv.m3u"));
            link.put("epg", host.url("/guide.xml"));
            FirebaseDatabase.getInstance().getReference().child("m3uLinks").child(activity.connectionMenuFragment.uniqueId).setValue(link);

            firstProfile("Anna");

            Dialog rename = dialogWith(R.id.btnConfirmRename);
            ((EditText) rename.findViewById(R.id.etRenamePlaylistName)).setText("Maison");
            rename.findViewById(R.id.btnConfirmRename).performClick();

            dialogWith(R.id.btnSummaryOk).findViewById(R.id.btnSummaryOk).performClick();
            LocalHost.await(activity::isFinishing);
            // past the summary's 3-second close, until the playlist's guide is stored
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            AppDatabase database = AppDatabase.getInstance(activity);
            LocalHost.await(() -> LocalHost.count(database, "SELECT COUNT(*) FROM epg WHERE title = 'Journal'") == 1);
            int[] turns = {0};
            LocalHost.await(() -> ++turns[0] > 10); // room for a second start to land

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
            assertEquals("epg", next.getStringExtra("navigateTo"));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM users WHERE name = 'Anna' AND avatar = 'profil6'"));
            assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM playlists WHERE name = 'Maison' AND type = 'M3U' AND isActive = 1"));
            assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM chaines_tv"));
        }
    }

    @Test
    public void idCardReachesFilmsOnceWithTheGuideAndTheDefaultName() throws Exception {
        String panel = PanelUrl._panelUrl;
        try (LocalHost host = new LocalHost().xtream()) {
            host.bodies.put("/portals", "{\"portals\":[{\"id\":1,\"name\":\"Local\",\"url\":\"" + host.url("") + "\"}]}");
            host.bodies.put("/xmltv.php", guide());
            PanelUrl._panelUrl = host.url("/portals");
            AppIntroActivity activity = freshOnboarding();
            ConnectionMenuSlideFragment slide = activity.connectionMenuFragment;
            LocalHost.await(() -> slide.mSelectedPortalUrl != null);

            // an empty URL is refused on its field
            slide.urlLoadButton.performClick();
            assertEquals(activity.getString(R.string.error_url_empty), ((TextInputLayout) slide.urlInput.getParent().getParent()).getError());
            // the ID card shows its own fields only, and a D-pad key on it does not crash
            slide.idMethodCard.performClick();
            LocalHost.await(() -> slide.xtreamInputView.isShown());
            assertEquals(View.GONE, slide.qrCodeView.getVisibility());
            assertEquals(View.GONE, slide.urlInputView.getVisibility());
            assertTrue(slide.usernameInput.isShown() && slide.passwordInput.isShown());
            assertTrue(slide.idMethodCard.requestFocus());
            slide.idMethodCard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

            slide.usernameInput.setText("u");
            slide.passwordInput.setText("p");
            slide.xtreamLoadButton.performClick();
            firstProfile("Lou");
            // a blank name gives the default name, and the dialog closes
            Dialog rename = dialogWith(R.id.btnConfirmRename);
            ((EditText) rename.findViewById(R.id.etRenamePlaylistName)).setText(" ");
            rename.findViewById(R.id.btnConfirmRename).performClick();
            dialogWith(R.id.btnSummaryOk);
            assertFalse(rename.isShowing());

            // the summary closes itself after 3 s
            LocalHost.await(activity::isFinishing);
            AppDatabase database = AppDatabase.getInstance(activity);
            LocalHost.await(() -> LocalHost.count(database, "SELECT COUNT(*) FROM epg WHERE title = 'Journal'") == 1);
            assertEquals(FilmsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM playlists WHERE name LIKE 'Ma playlist %' AND type = 'id'"));
            assertEquals(3, LocalHost.count(database, "SELECT COUNT(*) FROM content_hashes")); // its film, series and channel
        } finally {
            PanelUrl._panelUrl = panel;
        }
    }

    /** One key of the remote on a dialog, its window out of touch mode; DOWN or RIGHT that no view takes moves the focus as the platform does. */
    private static View key(Dialog dialog, int keyCode) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        Object root = View.class.getMethod("getViewRootImpl").invoke(decor);
        java.lang.reflect.Method ensure = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        ensure.setAccessible(true);
        ensure.invoke(root, false);
        View focused = decor.findFocus();
        boolean taken = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View next = taken || direction == 0 ? null : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
        shadowOf(Looper.getMainLooper()).idle();
        return decor.findFocus();
    }

    /** With the remote alone: BACK on the ID form shows the QR code again, then the welcome slide; the first profile's avatars and "Confirmer" lie under its name. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void remoteBackClosesTheIdFormAndTheFirstProfileIsConfirmedUnderItsAvatars() throws Exception {
        String panel = PanelUrl._panelUrl;
        try (LocalHost host = new LocalHost().xtream()) {
            host.bodies.put("/portals", "{\"portals\":[{\"id\":1,\"name\":\"Local\",\"url\":\"" + host.url("") + "\"}]}");
            PanelUrl._panelUrl = host.url("/portals");
            AppIntroActivity activity = freshOnboarding();
            ConnectionMenuSlideFragment slide = activity.connectionMenuFragment;
            LocalHost.await(() -> slide.mSelectedPortalUrl != null);
            Remote.press(activity, KeyEvent.KEYCODE_BACK);
            assertEquals(0, activity.currentSlide);
            Remote.leaveTouchMode(activity);
            assertEquals(com.github.appintro.R.id.next, Remote.focus(activity).getId());
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(slide.qrCodeView.isShown());

            // DOWN to the ID card: its form in place of the QR code; BACK closes it on the same slide, BACK again leaves the slide
            assertEquals(slide.idMethodCard, Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN));
            assertTrue(slide.xtreamInputView.isShown());
            Remote.press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue(slide.qrCodeView.isShown());
            assertFalse(slide.xtreamInputView.isShown());
            assertEquals(1, activity.currentSlide);
            Remote.press(activity, KeyEvent.KEYCODE_BACK);
            assertEquals(0, activity.currentSlide);
            assertFalse(activity.isFinishing());

            // during the load, BACK asks to stop it
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // back on the ID card, its form shows
            assertTrue(slide.idMethodCard.hasFocus() && slide.xtreamInputView.isShown());
            slide.usernameInput.setText("u");
            slide.passwordInput.setText("p");
            slide.xtreamLoadButton.performClick();
            Remote.key(activity, KeyEvent.KEYCODE_BACK);
            dialogWith(R.id.btnConfirm).findViewById(R.id.btnCancel).performClick();

            // the first profile: DOWN from the name to the avatars, RIGHT to the second, OK, DOWN to "Confirmer", OK
            Dialog setup = dialogWith(R.id.btnConfirmFirstSetup);
            EditText name = setup.findViewById(R.id.etFirstProfileName);
            name.setText("Lou");
            name.setSelection(3); // typed: the cursor at the end
            RecyclerView avatars = setup.findViewById(R.id.rvFirstAvatars);
            LocalHost.await(() -> avatars.getChildCount() > 1);
            assertEquals(avatars.getChildAt(0), key(setup, KeyEvent.KEYCODE_DPAD_DOWN));
            assertEquals(avatars.getChildAt(1), key(setup, KeyEvent.KEYCODE_DPAD_RIGHT));
            key(setup, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(setup.findViewById(R.id.btnConfirmFirstSetup), key(setup, KeyEvent.KEYCODE_DPAD_DOWN));
            key(setup, KeyEvent.KEYCODE_DPAD_CENTER);
            AppDatabase database = AppDatabase.getInstance(activity);
            LocalHost.await(() -> LocalHost.count(database, "SELECT COUNT(*) FROM users WHERE name = 'Lou' AND avatar = 'profil8'") == 1);
            dialogWith(R.id.btnConfirmRename).findViewById(R.id.btnConfirmRename).performClick();
            LocalHost.await(activity::isFinishing);
        } finally {
            PanelUrl._panelUrl = panel;
        }
    }
}
