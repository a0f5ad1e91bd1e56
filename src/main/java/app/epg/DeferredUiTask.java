/*
 * Runs one of two deferred UI updates, chosen by taskType, with loosely typed target and data
 * objects cast in each branch. Type 0 restores the selection and scroll of a list column in the TV
 * player: it picks a position, sets it on the adapter by reflection, scrolls, then schedules a
 * DeferredAction 150 ms later on the main looper. Any other type updates one section row of the
 * intro screen with a progress count and a check icon, and reveals the background EPG message
 * once. All fields are set at construction, so each instance carries exactly one update.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class DeferredUiTask implements Runnable {
    /**
     * 0 selects the player list branch; every other value selects the intro progress branch.
     */
    public final int taskType;
    public final AppCompatActivity activity;
    /**
     * Type 0: the RecyclerView to focus. Otherwise: the section name, matched without regard to
     * case.
     */
    public final Object target;
    /**
     * Type 0: the target RecyclerView.Adapter, which may be null. Otherwise: the FrameLayout that
     * holds the section labels and check icons.
     */
    public final Object data;
    /**
     * Type 0: the column number, where 2 selects the EPG current-program lookup. Otherwise: the
     * total shown after the slash; 0 or less suppresses both the text and the check icon.
     */
    public final int count;
    /**
     * Type 0: the requested position, or -1 for none. Otherwise: the done count shown before the
     * slash.
     */
    public final int current;
    /**
     * Type 0: whether to scroll even without a StickyFocusLinearLayoutManager. Otherwise: whether
     * to reveal the check icon.
     */
    public final boolean flag;

    public DeferredUiTask(AppCompatActivity activity, Object target, Object data, int count, int current, boolean flag, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.target = target;
        this.data = data;
        this.count = count;
        this.current = current;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.target;
        Object obj2 = this.data;
        AppCompatActivity activity = this.activity;
        int i = this.count;
        switch (this.taskType) {
            case 0:
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) activity;
                int i2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                RecyclerView recyclerView = (RecyclerView) obj;
                // The list's layout manager must be a LinearLayoutManager or a subclass for this
                // cast to succeed.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && obj2 != null) {
                    RecyclerView.Adapter adapter = (RecyclerView.Adapter) obj2;
                    int i3 = 0;
                    int requested = this.current;
                    // A requested position wins when it is not -1 and is below the item count; for
                    // example, current 5 with 3 items falls through to the fallbacks.
                    if (requested != -1 && requested < adapter.getItemCount()) {
                        i3 = requested;
                    } else if (i == 2 && videoPlayerActivity_TV.epgAdapter != null) {
                        // Column 2 uses the EPG adapter's current program. When that is -1 and the
                        // list has items, position 0 is kept instead, so -1 with 10 items gives 0.
                        int i4 = videoPlayerActivity_TV.epgAdapter.findCurrentProgramPosition();
                        if (i4 != -1 || adapter.getItemCount() <= 0) {
                            i3 = i4;
                        }
                    } else {
                        // Other columns reuse the first fully visible row, then the first partly
                        // visible one; only an empty list lets -1 through.
                        int i4 = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (i4 == -1) {
                            i4 = layoutManager.findFirstVisibleItemPosition();
                        }
                        if (i4 != -1 || adapter.getItemCount() <= 0) {
                            i3 = i4;
                        }
                    }
                    if (i3 != -1) {
                        // Les adapters cibles n'ont pas de type commun : appel par réflexion
                        try {
                            // setSelectedPosition(int) is looked up by name. A missing method or a
                            // failing call is only logged, and the scroll still proceeds.
                            adapter.getClass().getMethod("setSelectedPosition", Integer.TYPE).invoke(adapter, Integer.valueOf(i3));
                        } catch (NoSuchMethodException unused) {
                            Log.e("VideoPlayerActivity_TV", "focusNavigatorColumn (post): La méthode setSelectedPosition n'existe pas sur l'adapter " + adapter.getClass().getSimpleName());
                        } catch (Exception e) {
                            Log.e("VideoPlayerActivity_TV", "focusNavigatorColumn (post): Erreur lors de l'appel de setSelectedPosition via réflexion", e);
                        }
                        // With flag set, a sticky-focus manager centres the row and any other
                        // LinearLayoutManager scrolls plainly; without flag, only a sticky-focus
                        // manager scrolls.
                        if (this.flag) {
                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(recyclerView, i3);
                            } else {
                                layoutManager.scrollToPosition(i3);
                            }
                        } else if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(recyclerView, i3);
                        }
                        // After 150 ms on the main looper, a DeferredAction receives the column,
                        // the chosen position and code 3.
                        new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(i, i3, 3, recyclerView), 150L);
                        return;
                    }
                    Log.w("VideoPlayerActivity_TV", "focusNavigatorColumn (post): Aucune position cible trouvée pour colonne " + i);
                    // With no target position the list still takes focus and the selection is
                    // cleared to -1; reflection failures are ignored on this path.
                    recyclerView.requestFocus();
                    try {
                        adapter.getClass().getMethod("setSelectedPosition", Integer.TYPE).invoke(adapter, -1);
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
                Log.e("VideoPlayerActivity_TV", "focusNavigatorColumn (post): LayoutManager ou TargetAdapter est null. Colonne: " + i);
                recyclerView.requestFocus();
                return;
            default:
                AppIntroActivity appIntroActivity = (AppIntroActivity) activity;
                int i5 = AppIntroActivity.defaultFlag;
                appIntroActivity.getClass();
                // Lowercasing maps each French or English spelling below to one row. An unknown
                // name finds no views and leaves the screen unchanged.
                String lowerCase = ((String) obj).toLowerCase();
                lowerCase.getClass();
                View view = (FrameLayout) obj2;
                TextView textView = null;
                ImageView imageView = null;
                switch (lowerCase) {
                    case "catégories":
                    case "categories":
                        textView = (TextView) view.findViewById(R.id.tvCategoriesLabel);
                        imageView = (ImageView) view.findViewById(R.id.ivCategoriesCheck);
                        break;
                    case "series":
                    case "séries":
                        textView = (TextView) view.findViewById(R.id.tvSeriesLabel);
                        imageView = (ImageView) view.findViewById(R.id.ivSeriesCheck);
                        break;
                    case "vod":
                    case "films":
                        textView = (TextView) view.findViewById(R.id.tvVodLabel);
                        imageView = (ImageView) view.findViewById(R.id.ivVodCheck);
                        break;
                    case "live":
                    case "chaines":
                    case "chaînes":
                        textView = (TextView) view.findViewById(R.id.tvLiveLabel);
                        imageView = (ImageView) view.findViewById(R.id.ivLiveCheck);
                        break;
                }
                if (textView != null && i > 0) {
                    String lowerCase2 = ((String) obj).toLowerCase();
                    lowerCase2.getClass();
                    String str2 = (String) obj;
                    switch (lowerCase2) {
                        case "catégories":
                        case "categories":
                            str2 = appIntroActivity.getString(R.string.parallel_categories_processing);
                            break;
                        case "series":
                        case "séries":
                            str2 = appIntroActivity.getString(R.string.parallel_series_processing);
                            break;
                        case "vod":
                        case "films":
                            str2 = appIntroActivity.getString(R.string.parallel_vod_processing);
                            break;
                        case "live":
                        case "chaines":
                        case "chaînes":
                            str2 = appIntroActivity.getString(R.string.parallel_live_processing);
                            break;
                    }

                    // The label becomes the localized processing text followed by " : done/total";
                    // for example, "films" with current 3 and count 10 gives that text plus " :
                    // 3/10".
                    StringBuilder sb = new StringBuilder(str2);
                    sb.append(" : ");
                    sb.append(this.current);
                    sb.append("/");
                    sb.append(i);

                    textView.setText(sb);
                }
                // The check icon is revealed only when it was found, flag is set and the total is
                // positive.
                if (imageView == null || !this.flag || i <= 0) {
                    return;
                }
                imageView.setVisibility(0);
                // The EPG message is shown once: when the view is missing or already visible (0 is
                // View.VISIBLE), nothing more happens.
                if (appIntroActivity.epgBackgroundMessage == null || appIntroActivity.epgBackgroundMessage.getVisibility() == 0) {
                    return;
                }
                appIntroActivity.epgBackgroundMessage.setVisibility(0);
                appIntroActivity.epgBackgroundMessage.setText(appIntroActivity.getString(R.string.epg_background_download));
                Log.d("AppIntroActivity", "EPG message affiché depuis updateParallelProgress pour: " + ((String) obj));
                return;
        }
    }
}
