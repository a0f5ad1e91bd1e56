/*
 * One test runs assertPage on the three trial fragments, each in a new host activity. The page's
 * title and its fourth description are compared with the page's own resources, and the fourth
 * description must also be visible.
 */
package com.albevo.wave_iptv.ui.fragments;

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

/** Free trial presentation: each of the three pages shows its own title and four visible points. */
@RunWith(RobolectricTestRunner.class)
public class TrialFeatureFragmentsTest {

    /**
     * commitNow attaches the page synchronously, so requireView finds its view; the expected
     * strings come from the host activity's resources.
     */
    private static void assertPage(Fragment page, int titleRes, int lastDescRes) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View view = page.requireView();
        assertEquals(activity.getString(titleRes), ((TextView) view.findViewById(R.id.featureTitle)).getText().toString());
        TextView last = view.findViewById(R.id.featureDesc4);
        assertEquals(activity.getString(lastDescRes), last.getText().toString());
        assertEquals(View.VISIBLE, last.getVisibility());
    }

    @Test
    public void eachPageShowsItsFeature() {
        assertPage(new TrialFeature1Fragment(), R.string.trial_feature1_title, R.string.trial_feature1_desc4);
        assertPage(new TrialFeature2Fragment(), R.string.trial_feature2_title, R.string.trial_feature2_desc4);
        assertPage(new TrialFeature3Fragment(), R.string.trial_feature3_title, R.string.trial_feature3_desc4);
    }
}
