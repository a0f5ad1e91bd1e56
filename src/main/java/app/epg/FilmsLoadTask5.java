/*
 * A Runnable whose type, fixed at construction, selects one of three actions on a FilmsActivity
 * using the list it was given. Type 0 passes the list to applyFilmList with an empty map, and type
 * 1 preloads posters through Glide. Any other type selects the first item, then either updates the
 * activity's position counters directly or starts an RxJava load whose result and error come back
 * through FilmsActivityCallback on the main thread.
 */
package app.epg;

import app.util.MultiTaskCallable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public final class FilmsLoadTask5 implements Runnable {
public final FilmsActivity activity;
public final List filteredList;
/**
 * 0 and 1 select their own branches in run; every other value takes the default branch.
 */
public final int type;



    @Override
    public final void run() {

        FilmsActivity act = activity;
        List filtered = filteredList;
        switch (type) {
            case 0:
            am:
            {
                // A new empty HashMap is passed on every run.
                act.applyFilmList(new HashMap(), filtered);
                return;
            }
            case 1:
            bi:
            {
                // Précharge les affiches des premiers éléments
                int batchSize = Math.min(20, filtered.size());
                // Only the first 20 indexes are visited, so an empty list does nothing. Items that
                // are neither FilmEntity nor SerieEntity, or have no logo URL, are skipped but
                // still use one of the 20 slots.
                for (int ii = 0; ii < batchSize; ii++) {
                    Object item = filtered.get(ii);
                    String posterUrl = null;
                    if (item instanceof FilmEntity) {
                        FilmEntity f = (FilmEntity) item;
                        posterUrl = f.getLogoUrl();
                    } else if (item instanceof SerieEntity) {
                        SerieEntity s = (SerieEntity) item;
                        posterUrl = s.getLogoUrl();
                    }
                    if (posterUrl == null || posterUrl.isEmpty()) {
                        continue;
                    }

                    // preload() fetches the image with the activity's poster options at high
                    // priority without showing it; Glide.with(act) ties the request to the
                    // activity's lifecycle.
                    Glide.with(act)
                            .load(posterUrl)
                            .apply(FilmsActivity.posterRequestOptions()
                                    .priority(Priority.HIGH))
                            .preload();
                }
                return;
            }
            default:

                // The first item is selected and its details loaded only when the list is not
                // empty and the RecyclerView has a layout manager.
                if (act.recyclerView.getLayoutManager() != null && !filtered.isEmpty()) {
                    act.selectItem(filtered.get(0));
                    act.loadDetails(0, filtered.get(0));
                }
                // In favourites or details mode the counters are set synchronously:
                // currentPosition2 takes the adapter's item count, or the size of allMediaItems
                // when there is no adapter.
                if (act.isFavoritesGroup || act.isDetailsShown) {
                    FilmsAdapter adapter = act.filmsAdapter;
                    act.currentPosition2 =
                            adapter != null
                                    ? adapter.items.size()
                                    : act.allMediaItems.size();
                    act.isFocusPending = false;
                    act.updateCounter(0);
                } else {
                    FilmsActivity ref2 = act;
                    // MultiTaskCallable runs on the io scheduler. Results reach callbacks 7 and 8
                    // on the main thread.
                    Single back = Single.fromCallable(new MultiTaskCallable(ref2, 6)).subscribeOn(Schedulers.io());
                    Scheduler main = AndroidSchedulers.mainThread();
                    FilmsActivityCallback onNext = new FilmsActivityCallback(ref2, 7);
                    FilmsActivityCallback onErr = new FilmsActivityCallback(ref2, 8);
                    // run returns right after subscribing, so the loading work and its result
                    // handling happen later.
                    Disposable obs = back.observeOn(main).subscribe(onNext, onErr);
                    ref2.disposables2.add(obs);
                }
                return;
        }
    }
/**
 * Stores the arguments as given; the list is not copied, so changes made to it before run executes
 * are seen.
 */
public FilmsLoadTask5(FilmsActivity activity, List list, int i){this.type=i;this.activity=activity;this.filteredList=list;
}
}
