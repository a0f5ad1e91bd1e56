/*
 * Each test mounts a fragment in a bare FragmentActivity through show, then compares the text of
 * its TextViews with the string resources it must display. assertShows checks the shared
 * tvLegalTitle and tvLegalText views that both the terms and the privacy pages fill, while the
 * info page is checked on two of its changelog entries, the version 11 title and the version 8
 * description.
 */
package com.albevo.wave_iptv.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.haxapps.waveiptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, info: the help page shows the changelog; the terms and privacy pages their own title and text. */
@RunWith(RobolectricTestRunner.class)
public class LegalFragmentsTest {

    /**
     * Each call sets up a new host activity, so every fragment gets its own; commitNow attaches
     * the fragment synchronously, which makes its view exist before requireView, and requireView
     * would throw if it had none.
     */
    private static View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    /**
     * The expected strings are resolved through the page's own context, so the comparison holds in
     * whatever locale the resources resolve to.
     */
    private static void assertShows(View page, int titleRes, int textRes) {
        assertEquals(page.getContext().getString(titleRes), ((TextView) page.findViewById(R.id.tvLegalTitle)).getText().toString());
        assertEquals(page.getContext().getString(textRes), ((TextView) page.findViewById(R.id.tvLegalText)).getText().toString());
    }

    @Test
    public void termsAndPrivacyPagesShowTheirText() {
        assertShows(show(new TermsFragment()), R.string.menu_conditions_dutilisation, R.string.terms_text);
        assertShows(show(new PrivacyFragment()), R.string.menu_politique_de_confidentialité, R.string.privacy_text);
    }

    @Test
    public void infoPageShowsTheChangelog() {
        View page = show(new com.albevo.wave_iptv.InfoHelpFragment());
        assertEquals(page.getContext().getString(R.string.info_help_version11_title),
                ((TextView) page.findViewById(R.id.tvVersion11Title)).getText().toString());
        assertEquals(page.getContext().getString(R.string.info_help_version8_desc),
                ((TextView) page.findViewById(R.id.tvVersion8Desc)).getText().toString());
    }
}
