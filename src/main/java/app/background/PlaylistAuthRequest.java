/*
 * Holds the inputs for one playlist authentication: the playlist, its user, whether errors are
 * shown, and two candidate labels. The initial label is chosen from the playlist type when the
 * object is built.
 */
package app.background;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

public final class PlaylistAuthRequest {
    public final PlaylistEntity playlist;
    public final UserEntity user;
    public final boolean showErrors;
    public String label;
    public final String primaryLabel;
    public final String fallbackLabel;
    public boolean isIdType = false;
    public boolean active = false;

    public PlaylistAuthRequest(PlaylistEntity entity, UserEntity user, boolean showErrors, String primaryLabel, String fallbackLabel) {
        this.playlist = entity;
        this.user = user;
        this.showErrors = showErrors;
        // Only the exact type "id" counts. Calling equals on the literal means a null type is
        // simply not id-type instead of throwing.
        this.isIdType = "id".equals(entity.getType());
        this.primaryLabel = primaryLabel;
        this.fallbackLabel = fallbackLabel;
        // An id-type playlist starts with primaryLabel and any other starts with fallbackLabel.
        // label stays mutable, so later code can replace it.
        this.label = !this.isIdType ? fallbackLabel : primaryLabel;
    }
}
