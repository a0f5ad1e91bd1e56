/*
 * Lists the playback actions that directional and enter keys can trigger. RemoteMappings saves
 * each key string and parses it back.
 */
package app.remote;

public enum PlayerAction {
    SHOW_CONTROLS_PANEL("show_controls_panel"),
    SHOW_EPG_PANEL("show_epg_panel"),
    SHOW_PROGRAM_LIST("show_program_list"),
    SHOW_CURRENT_PROGRAM_DETAILS("show_current_program_details"),
    CHANNEL_NEXT("channel_next"),
    CHANNEL_PREVIOUS("channel_previous");

    public final String key;

    PlayerAction(String key) {
        this.key = key;
    }
}
