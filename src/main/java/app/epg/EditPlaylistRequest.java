/*
 * Pairs an EditPlaylistActivity with a list position; both fields are fixed at construction, and
 * the class has no behaviour.
 */
package app.epg;

import com.albevo.wave_iptv.EditPlaylistActivity;

public final class EditPlaylistRequest {
    public final int position;

    public final EditPlaylistActivity activity;

    public EditPlaylistRequest(EditPlaylistActivity activity, int position) {
        this.position = position;
        this.activity = activity;

    }
}
