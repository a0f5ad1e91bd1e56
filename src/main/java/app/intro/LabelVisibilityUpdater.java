/*
 * Shows or hides the category rows in a container using the three flags captured at construction.
 * Each label is found by id, and its parent view is toggled rather than the label itself, so the
 * whole row appears or disappears. The categories heading row is always made visible.
 */
package app.intro;

import android.view.View;
import android.widget.FrameLayout;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class LabelVisibilityUpdater implements Runnable {
    public final boolean showVod;
    public final boolean showSeries;
    public final boolean showLive;
    public final FrameLayout container;

    public LabelVisibilityUpdater(FrameLayout container, boolean showVod, boolean showSeries, boolean showLive) {
        this.container = container;
        this.showVod = showVod;
        this.showSeries = showSeries;
        this.showLive = showLive;
    }

    @Override
    public final void run() {
        int i = AppIntroActivity.defaultFlag;

        View tvCategoriesLabel = container.findViewById(R.id.tvCategoriesLabel);
        // A missing label, or a parent that is not a View, is skipped silently, so layouts lacking
        // some rows still work.
        if (tvCategoriesLabel != null && tvCategoriesLabel.getParent() instanceof View) {
            ((View) tvCategoriesLabel.getParent()).setVisibility(View.VISIBLE);
        }

        View tvVodLabel = container.findViewById(R.id.tvVodLabel);
        // GONE is used rather than INVISIBLE, so a hidden row gives up its space in the layout.
        if (tvVodLabel != null && tvVodLabel.getParent() instanceof View) {
            ((View) tvVodLabel.getParent()).setVisibility(showVod ? View.VISIBLE : View.GONE);
        }

        View tvSeriesLabel = container.findViewById(R.id.tvSeriesLabel);
        if (tvSeriesLabel != null && tvSeriesLabel.getParent() instanceof View) {
            ((View) tvSeriesLabel.getParent()).setVisibility(showSeries ? View.VISIBLE : View.GONE);
        }

        View tvLiveLabel = container.findViewById(R.id.tvLiveLabel);
        if (tvLiveLabel != null && tvLiveLabel.getParent() instanceof View) {
            ((View) tvLiveLabel.getParent()).setVisibility(showLive ? View.VISIBLE : View.GONE);
        }
    }
}
