/*
 * Lists the actions a color button can trigger in the program guide, each with the string saved in
 * preferences.
 */
package app.remote;

public enum EpgAction {
    ADD_CHANNEL_TO_FAVORITES("epg_add_channel_to_favorites"),
    SHOW_PROGRAM_DETAILS("epg_show_program_details"),
    EXIT_APPLICATION("epg_exit_application"),
    ADD_TO_CUSTOM_GROUP("epg_add_to_custom_group");

    public final String key;

    EpgAction(String key) {
        this.key = key;
    }
}
