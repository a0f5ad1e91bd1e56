/*
 * A Supplier whose integer type selects what get() produces from its single target: a film's saved
 * progress, the session manager, a Java Stream over a Kotlin Sequence, or a continue flag built
 * from an AtomicBoolean and the thread's interrupt state. The target must be of the class that the
 * chosen branch casts it to.
 */
package app.epg;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import app.session.SessionManager2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import kotlin.sequences.Sequence;
import kotlin.streams.jdk8.StreamsKt;

public final class ValueSupplier implements Supplier {
public final Object target;
public final int type;



    @Override
    public final Object get() {
        int v = type;
        Object t = target;
        switch (v) {
            case 0:
                FilmDetailsActivity activity = (FilmDetailsActivity)t;
                FilmProgressEntity progress = null;
                // -1 marks an unknown user or playlist. Without a film and both IDs the result is
                // null; otherwise the DAO query runs on whichever thread calls get().
                if (activity.film != null && activity.userId != -1 && activity.playlistId != -1) {
                    FilmProgressDao dao = activity.database.getFilmProgressDao();
                    progress = dao.getFilmProgress(activity.film.streamId,
                            activity.userId, activity.playlistId);
                }
                return progress;
            case 1:

                android.content.Context appCtx = ((SplashActivity)t).getApplicationContext();
                // The instance is both stored on the activity's sessionManager field and returned.
                return ((SplashActivity)(Object)t).sessionManager =
                        SessionManager2.getInstance(appCtx);
            case 2:
                Sequence seq = (Sequence)t;
                return StreamsKt.asStream(seq);
            default:
                AtomicBoolean ab = (AtomicBoolean)t;
                // A set flag means stop and yields false. A null or unset flag falls through to
                // the interrupt check, so the result is true only while the current thread is not
                // interrupted.
                if (ab != null && ab.get()) return Boolean.FALSE;
                return Boolean.valueOf(!Thread.currentThread().isInterrupted());
        }
    }
public ValueSupplier(Object object, int i){this.type=i;this.target=object;
}
}
