/*
 * A supplier whose get runs one of three jobs chosen by kind, each casting target and argument to
 * its own types. Kind 0 looks up a group ID by name in the active playlist. Kind 1 merges an
 * episode with its saved copy, or inserts it if none exists. Other kinds validate a URL resolved
 * by the intro activity and return the validated string.
 */
package app.epg;

import android.util.Log;

import app.intro.OnboardingException;
import app.session.SessionManager2;
import app.util.SheetPostTask;
import app.util.UrlValidationUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Supplier;

/**
 * Supplier exécutant l'une de trois tâches selon {@code kind}.
 */
public final class TaskSupplier implements Supplier {
    public final Object target;

    public final Object argument;

    public final int kind;

    public TaskSupplier(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object get() {
        Object target = this.target;
        Object argument = this.argument;
        switch (this.kind) {
            case 0: {
                // Résout l'ID du groupe portant ce nom dans la playlist courante, -1 sinon
                String name = (String) argument;
                FilmsActivity activity = (FilmsActivity) target;
                try {
                    long playlistId = SessionManager2.getInstance(activity).getActivePlaylistId();
                    // -1 signals that no playlist is active. It is also returned when the group is
                    // missing or the lookup throws, so callers can't tell these cases apart.
                    if (playlistId == -1L) {
                        return -1L;
                    }
                    GroupEntity group = AppDatabase.getInstance(activity.getApplicationContext()).getGroupDao().findByName(playlistId, name);
                    if (group != null) {
                        return group.getId();
                    }
                } catch (Exception e) {
                    Log.w("FadeMove", "refreshCurrentGroup: impossible de r\u00e9soudre l'ID du groupe " + name, e);
                }
                return -1L;
            }
            case 1: {
                // Conserve l'état déjà enregistré de l'épisode, sinon l'insère
                AppDatabase database = (AppDatabase) target;
                EpisodeDao dao = database.getEpisodeDao();
                EpisodeEntity episode = (EpisodeEntity) argument;
                // Episodes are matched by URL. When a row exists, its progress and last watched
                // time are copied onto the passed entity, which is returned without being written
                // again.
                EpisodeEntity existing = dao.findByUrl(episode.url);
                if (existing != null) {
                    episode.setEpisodeProgress(existing.getEpisodeProgress());
                    episode.lastWatched = existing.lastWatched;
                } else {
                    database.getEpisodeDao().insertEpisode(episode);
                }
                return episode;
            }
            default: {
                String url = (String) argument;
                AppIntroActivity activity = (AppIntroActivity) target;
                try {
                    SheetPostTask result = UrlValidationUtils.validateUrl(activity.resolveShortUrl(url));
                    // A failed validation carries its message in behavior, and on success the
                    // returned string is read from runnable.
                    if (!result.posted) {
                        throw new OnboardingException((String) result.behavior);
                    }
                    return (String) result.runnable;
                } catch (OnboardingException e) {
                    // Every failure is rethrown as a RuntimeException, keeping the onboarding
                    // message when there is one.
                    throw new RuntimeException(e.message, e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
