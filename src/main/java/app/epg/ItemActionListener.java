/*
 * Callback for an action on a view, given a marker item and its schedule.
 */
package app.epg;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(View view, MarkerInterface2 markerInterface2, ProgramGuideSchedule programGuideSchedule);

}
