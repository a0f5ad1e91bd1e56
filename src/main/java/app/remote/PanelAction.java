/*
 * Lists the actions a color button can trigger during playback. Each has the string key saved for
 * its mapping and a string resource for its display label.
 */
package app.remote;

import com.haxapps.waveiptv.R;

public enum PanelAction {
    SHOW_FAVORITES_PANEL("show_favorites_panel", R.string.remote_mapping_action_show_favorites),
    SHOW_HISTORY_PANEL("show_history_panel", R.string.remote_mapping_action_show_history),
    ADD_CURRENT_TO_FAVORITES("add_current_to_favorites", R.string.remote_mapping_action_add_favorite),
    SHOW_ADVANCED_CONTROLS("show_advanced_controls", R.string.remote_mapping_action_show_advanced);

    public final String key;
    public final int labelResId;

    PanelAction(String key, int labelResId) {
        this.key = key;
        this.labelResId = labelResId;
    }
}
