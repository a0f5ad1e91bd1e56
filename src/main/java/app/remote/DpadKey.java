/*
 * Lists the directional and enter keys that playback actions can be mapped to. Each has a
 * preference key string, the Android key codes it answers to, and a label resource.
 */
package app.remote;

import android.view.KeyEvent;

import com.haxapps.waveiptv.R;

/**
 * Up and down also answer to the channel keys listed beside them, so any search over keyCodes
 * treats them like the arrows.
 */
public enum DpadKey {
    DPAD_LEFT("dpad_left", new int[] {KeyEvent.KEYCODE_DPAD_LEFT}, R.string.remote_mapping_key_left_label),
    DPAD_RIGHT("dpad_right", new int[] {KeyEvent.KEYCODE_DPAD_RIGHT}, R.string.remote_mapping_key_right_label),
    DPAD_DOWN("dpad_down", new int[] {KeyEvent.KEYCODE_DPAD_DOWN, 167}, R.string.remote_mapping_key_down_label), // 167 = KEYCODE_CHANNEL_DOWN
    DPAD_UP("dpad_up", new int[] {KeyEvent.KEYCODE_DPAD_UP, 166}, R.string.remote_mapping_key_up_label), // 166 = KEYCODE_CHANNEL_UP
    ENTER_PRIMARY("enter_primary", new int[] {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER}, R.string.remote_mapping_key_enter_label),
    /**
     * Has an empty code array, so no search over keyCodes can select it, though RemoteMappings
     * still gives it a default action.
     */
    ENTER_SECONDARY("enter_secondary", new int[] {}, R.string.remote_mapping_key_enter_secondary_label);

    public final String key;
    public final int[] keyCodes;
    public final int labelResId;

    DpadKey(String key, int[] keyCodes, int labelResId) {
        this.key = key;
        this.keyCodes = keyCodes;
        this.labelResId = labelResId;
    }
}
