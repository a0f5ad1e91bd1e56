/*
 * Ties a media3 track Format to its Tracks.Group and the track's index, so one entry identifies
 * one track within its group.
 */
package app.epg;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

public final class TrackEntry {
    public final int trackIndex;
    public final Format format;
    public final Tracks.Group group;

    public TrackEntry(int trackIndex, Format format, Tracks.Group group) {
        this.trackIndex = trackIndex;
        this.format = format;
        this.group = group;
    }
}
