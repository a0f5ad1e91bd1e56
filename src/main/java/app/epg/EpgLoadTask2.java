package app.epg;

import android.os.AsyncTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGGuideActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Loads programme data per channel into results, then hands it to the EPG adapter and the
 * timeline.
 */
public final class EpgLoadTask2 extends AsyncTask<Void, Void, Map> {

    public final HashMap results = new HashMap<>();
    public final EPGGuideActivity activity;
    public long minTime = Long.MAX_VALUE;
    public long maxTime = Long.MIN_VALUE;
    /** The guide's channel rows, handed to the adapter with the programmes. */
    public final ArrayList<ChaineTVEntity> channels = new ArrayList<>();

    public EpgLoadTask2(EPGGuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final Map doInBackground(Void... voids) {
        AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
        ArrayList<ChaineTVEntity> allChannels = (ArrayList<ChaineTVEntity>) db.getChaineTvDao().listAll();
        channels.addAll(allChannels);
        ArrayList<CompletableFuture<Void>> loads = new ArrayList<>();
        for (ChaineTVEntity chInfo : allChannels) {
            // Starts one CompletableFuture per channel on the common pool; they all write into
            // results.
            loads.add(CompletableFuture.runAsync(new androidx.emoji2.text.TripleTaskRunnable(this, db, chInfo, 22)));
        }
        // Each load posts its programmes to the UI thread before it ends, so waiting here puts
        // them all ahead of onPostExecute.
        CompletableFuture.allOf(loads.toArray(new CompletableFuture[0])).join();
        return results;
    }

    @Override
    public final void onPostExecute(Map result) {
        // The cache holds the same map instance as results.
        LookupCache.cache = result;
        // Récupérer l'adapter et remplacer ses données
        EpgAdapter adapter = activity.adapter;
        // The adapter's existing map is refilled in place, so anything holding it sees the new
        // data.
        HashMap currentData = (HashMap) adapter.getData();
        currentData.clear();
        currentData.putAll(result);
        List<ChaineTVEntity> rows = (List<ChaineTVEntity>) adapter.getItems();
        rows.clear();
        rows.addAll(channels);

        // Notifier l'adapter que les données ont changé
        adapter.notifyDataSetChanged();


        // The timeline starts one hour after minTime, e.g. minTime 1,000,000 ms gives 4,600,000
        // ms; maxTime is passed as is.
        if (minTime <= maxTime) {
            long epgStartTime = minTime + TimeUnit.HOURS.toMillis(1);
            EPGGuideActivity.setupTimeline(activity, epgStartTime, maxTime);
        }
    }
}
