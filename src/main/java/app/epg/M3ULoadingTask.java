package app.epg;

import android.util.Log;

import app.util.StringFormatter;
import app.ui.OnItemSelectedListener;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.haxapps.waveiptv.R;

/**
 * Tâches de M3ULoadingActivity : mode 0 compte le contenu, sinon compte le
 * contenu et transmet les totaux à l'interface.
 */
public final class M3ULoadingTask implements Runnable, OnItemSelectedListener, com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy {
    public M3ULoadingTask(M3ULoadingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position) {
        activity.loadStep = (Integer) activity.tabAvatarAdapter.items.get(position);
    }

    /**
     * Kinds 2 and 4: the strategy of the TabLayoutMediator that ties the tab strip to the QR / ID /
     * direct URL pages; each tab is labelled with its way of adding a playlist.
     */
    @Override
    public void onConfigureTab(com.google.android.material.tabs.TabLayout.Tab tab, int position) {
        tab.setText(position == 0 ? R.string.onboarding_qr_method_title
                : position == 1 ? R.string.onboarding_id_method_title
                : R.string.onboarding_url_method_title);
    }

    @Override
    public void run() {
        // Both modes query the database. The default mode posts the three totals to the UI thread
        // for routing.
        switch (mode) {
            case 0 -> {
                int movieCount = activity.database.getFilmDao().getCount();
                int serieCount = activity.database.getSerieDao().getCount();
                int channelCount = activity.database.getChaineTvDao().getCount();
                activity.database.getPlaylistDao().countPlaylists();
            }
            default -> {
                int movieCount = activity.database.getFilmDao().getCount();
                int serieCount = activity.database.getSerieDao().getCount();
                int channelCount = activity.database.getChaineTvDao().getCount();
                Log.d("M3ULoadingActivity", StringFormatter.concat("Contenu détecté - Films: ", movieCount, serieCount, ", Séries: ", ", Chaînes TV: ").append(channelCount).toString());
                // The totals are passed in the order channels, films, series.
                activity.runOnUiThread(new PlaylistRouteTask(activity, channelCount, movieCount, serieCount, 0));
            }
        }
    }

    public final int mode;
    public final M3ULoadingActivity activity;
}
