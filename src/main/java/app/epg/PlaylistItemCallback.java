/*
 * Callback for a selected playlist item, given its view, URL and schedule.
 */
package app.epg;

import android.view.View;

public interface PlaylistItemCallback {
    boolean onItemSelected(View view, String url, ProgramGuideSchedule schedule);
}
