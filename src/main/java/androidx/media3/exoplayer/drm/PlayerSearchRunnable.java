package androidx.media3.exoplayer.drm;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.haxapps.waveiptv.R;

import app.epg.SearchErrorNotifier;
import app.session.SessionManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * A step of the live player or the search, chosen by kind: the next page of search results asked
 * for (2), the channels of a group shown in the player with the requested channel selected (4).
 * The five-argument form reports whether the stream behind a favourite could be opened.
 */
public final class PlayerSearchRunnable implements Runnable {
    public final Object activity;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int number;
    public final int kind;

    public PlayerSearchRunnable(Object activity, Object b, Object c, int number, Object d, int kind) {
        this.activity = activity;
        this.b = b;
        this.c = c;
        this.number = number;
        this.d = d;
        this.kind = kind;
    }

    /** Result of opening a favourite's stream: the player, success, the stream, the manager, the attempt. */
    public PlayerSearchRunnable(VideoPlayerActivity_TV activity, Boolean success, String streamLocator, Object favoritesManager, int attempt) {
        this(activity, success, streamLocator, attempt, favoritesManager, 0);
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // Page n of the results of the query, with the filter and category chosen when the
                // list asked for more; errors are shown on the screen.
                GlobalSearchActivity activity = (GlobalSearchActivity) this.activity;
                try {
                    SessionManager2 session = SessionManager2.getInstance(activity);
                    activity.suggestionsManager.search(session.getActiveUserId(), session.getActivePlaylistId(),
                            (String) b, (String) c, number, System.currentTimeMillis(), (String) d);
                } catch (Exception e) {
                    activity.runOnUiThread(new SearchErrorNotifier(activity, e, 0));
                }
                return;
            }
            case 4: {
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) this.activity;
                List<ChaineTVEntity> channels = (List<ChaineTVEntity>) c;
                ChaineTVEntity target = (ChaineTVEntity) d;
                activity.channelList = new ArrayList<>(channels);
                activity.sessionReady = true;
                if (activity.categoryAdapter2 != null) {
                    activity.categoryAdapter2.submitList(new ArrayList<>(channels));
                }
                if (target != null) {
                    activity.setCurrentChannel(target);
                    activity.updateChannelDisplay(target);
                } else if (channels.isEmpty() && activity.noChannelView != null) {
                    activity.noChannelView.setVisibility(View.VISIBLE);
                }
                Log.d("VideoPlayerActivity_TV", "Chaînes chargées : " + channels.size() + ", index " + number);
                return;
            }
            default: {
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) this.activity;
                if (Boolean.TRUE.equals(b)) {
                    Log.d("VideoPlayerActivity_TV", "Flux du favori ouvert : " + c + " (essai " + number + ")");
                } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Log.w("VideoPlayerActivity_TV", "Flux du favori indisponible : " + c + " (essai " + number + ")");
                    Toast.makeText(activity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redémarrer_la,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
