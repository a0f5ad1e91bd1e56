/*
 * Observes a LiveData of Long ids and updates ChannelCache's active session when a valid id
 * arrives. Kind 0 treats the value as a user id and pairs it with the session's current playlist
 * id. Other kinds treat it as a playlist id and pair it with the current user id. When the
 * activity's sessionReady flag is set, its content is also refreshed.
 */
package app.epg;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.session.SessionManager2;

public final class PlaybackIdObserver implements Observer<Object> {
    public final int kind;
    public final VideoPlayerActivity_TV activity;
    public final SessionManager2 session;

    public PlaybackIdObserver(final VideoPlayerActivity_TV activity, final SessionManager2 session, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onChanged(final Object o) {
        final SessionManager2 session = this.session;
        final VideoPlayerActivity_TV activity = this.activity;
        // The cast needs a Long or null. A null value, or -1 on either side of the pair, leaves
        // the cache untouched.
        final Long id = (Long) o;
        switch (this.kind) {
            case 0: {
                // New user id, paired with the current playlist id
                if (id != null && id.longValue() != -1L) {
                    long playlistId = session.getActivePlaylistId();
                    if (playlistId != -1L) {
                        // Example: user id 7 arrives while the active playlist is 3, which gives
                        // setActiveSession(7, 3).
                        ChannelCache.INSTANCE.setActiveSession(id, playlistId);
                        if (activity.sessionReady) {
                            activity.refreshContent();
                        }
                    }
                }
                return;
            }
            default: {
                // New playlist id, paired with the current user id
                if (id != null && id.longValue() != -1L) {
                    long userId = session.getActiveUserId();
                    if (userId != -1L) {
                        ChannelCache.INSTANCE.setActiveSession(userId, id);
                        if (activity.sessionReady) {
                            activity.refreshContent();
                        }
                    }
                }
                return;
            }
        }
    }
}
