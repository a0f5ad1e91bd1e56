/*
 * Drives AddEditProfileActivity through fill, which types a name, picks the first avatar and
 * saves. TestSession supplies the context, an existing user and the database. Without a "user_id"
 * extra, a new user row is stored and AppIntroActivity is started. That intent carries the new id
 * and "skip_welcome_slide" set to true. With the extra, the same row is renamed, the result is
 * RESULT_OK and the activity finishes, leaving two users in all.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.haxapps.waveiptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A profile added (then its first playlist's onboarding) or renamed. */
@RunWith(RobolectricTestRunner.class)
public class AddEditProfileActivityTest {

    private static AddEditProfileActivity fill(Intent intent, String name) throws InterruptedException {
        AddEditProfileActivity activity = Robolectric.buildActivity(AddEditProfileActivity.class, intent).setup().get();
        TestSession.idle(300);
        ((EditText) activity.findViewById(R.id.tietNom)).setText(name);
        RecyclerView avatars = activity.findViewById(R.id.rvAvatars);
        // The avatar list fills after setup, so the test waits for a bound child before clicking
        // index 0.
        LocalHost.await(() -> avatars.getChildCount() > 0);
        avatars.getChildAt(0).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void newProfileIsStoredAndGoesToOnboardingForItsPlaylist() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/first.m3u");
        AddEditProfileActivity activity = fill(new Intent(session.context, AddEditProfileActivity.class), "Léa");
        // The next activity is started only once saving has finished, so the test polls for it
        // before reading it.
        LocalHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        // -1 marks a missing extra, which the row count below would then reject.
        long newUser = next.getLongExtra("user_id", -1);
        // Matching both the id and the name shows that the started intent carries the new row's
        // id.
        assertEquals(1, LocalHost.count(session.db(), "SELECT COUNT(*) FROM users WHERE userId = ? AND name = 'Léa'", newUser));
        assertEquals(true, next.getBooleanExtra("skip_welcome_slide", false));
    }

    @Test
    public void editedProfileKeepsItsRowWithTheNewName() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/first.m3u");
        // Passing the existing user's id switches the screen to editing that row.
        AddEditProfileActivity activity = fill(new Intent(session.context, AddEditProfileActivity.class).putExtra("user_id", session.userId), "Cuisine");
        LocalHost.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, LocalHost.count(session.db(), "SELECT COUNT(*) FROM users WHERE userId = ? AND name = 'Cuisine'", session.userId));
        assertEquals(2, LocalHost.count(session.db(), "SELECT COUNT(*) FROM users")); // and the household's other profile
    }
}
