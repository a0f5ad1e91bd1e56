/*
 * Lists the four colored remote buttons. Each has a string key used in stored preferences, the
 * Android key codes it answers to, and label and color resources for display. fromKeyCode turns a
 * raw key code back into its button.
 */
package app.remote;

import com.haxapps.waveiptv.R;

public enum ColorButton {
    RED("red", new int[] {183}, R.string.remote_mapping_color_red, R.color.remote_button_red), // 183 = KEYCODE_PROG_RED
    GREEN("green", new int[] {184}, R.string.remote_mapping_color_green, R.color.remote_button_green), // 184 = KEYCODE_PROG_GREEN
    YELLOW("yellow", new int[] {185}, R.string.remote_mapping_color_yellow, R.color.remote_button_yellow), // 185 = KEYCODE_PROG_YELLOW
    BLUE("blue", new int[] {186}, R.string.remote_mapping_color_blue, R.color.remote_button_blue);  // 186 = KEYCODE_PROG_BLUE

    /**
     * RemoteMappings joins this key to the "button_" and "epg_button_" prefixes, so changing it
     * orphans previously saved mappings.
     */
    public final String key;
    public final int[] keyCodes;
    public final int labelResId;
    public final int colorResId;

    ColorButton(String key, int[] keyCodes, int labelResId, int colorResId) {
        this.key = key;
        this.keyCodes = keyCodes;
        this.labelResId = labelResId;
        this.colorResId = colorResId;
    }

    /**
     * Checks every button's codes in declaration order and returns the first match. For example,
     * 184 returns GREEN, while a code that no button lists returns null, which callers must
     * handle.
     */
    public static ColorButton fromKeyCode(int keyCode) {
        for (ColorButton button : ColorButton.values()) {
            for (int code : button.keyCodes) {
                if (code == keyCode) {
                    return button;
                }
            }
        }
        return null;
    }
}
