/*
 * Records one track of a Media3 Tracks.Group: the group, its TrackGroup, the track index and that
 * track's support level, all read once at construction.
 */
package app.epg;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

public final class TrackGroupInfo {
    public final int support;
    public final int trackIndex;
    public final Tracks.Group group;
    public final TrackGroup mediaTrackGroup;

    public TrackGroupInfo(Tracks.Group group, int i) {
        this.group = group;
        this.mediaTrackGroup = group.getMediaTrackGroup();
        this.trackIndex = i;
        this.support = group.getTrackSupport(i);
    }
}
