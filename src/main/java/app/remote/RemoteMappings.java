/*
 * Holds the default action for each remote key in three static enum maps and merges per-key
 * overrides from the "remote_control_mapping" shared preferences into fresh copies. Each load
 * method starts from the defaults and reads a stored string for every key. "__none__" unassigns
 * the key, a known action key reassigns it by swapping with the current holder, and a missing or
 * unknown value keeps the current entry. Because the defaults give each action to one key and a
 * swap preserves that, no action ends up on two keys. saveMappings writes the static maps back
 * under the same prefixes.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

public abstract class RemoteMappings {
    /**
     * Default playback mapping for color buttons; load methods copy it and never modify it, and
     * saveMappings persists it.
     */
    public static final EnumMap<ColorButton, PanelAction> colorPanels =
        new EnumMap<>(ColorButton.class);
    public static final EnumMap<ColorButton, EpgAction> colorEpgActions =
        new EnumMap<>(ColorButton.class);
    public static final EnumMap<DpadKey, PlayerAction> dpadPlayerActions =
        new EnumMap<>(DpadKey.class);

    static {
        colorPanels.put(ColorButton.RED, PanelAction.SHOW_FAVORITES_PANEL);
        colorPanels.put(ColorButton.GREEN, PanelAction.SHOW_HISTORY_PANEL);
        colorPanels.put(ColorButton.YELLOW, PanelAction.ADD_CURRENT_TO_FAVORITES);
        colorPanels.put(ColorButton.BLUE, PanelAction.SHOW_ADVANCED_CONTROLS);

        colorEpgActions.put(ColorButton.RED, EpgAction.EXIT_APPLICATION);
        colorEpgActions.put(ColorButton.GREEN, EpgAction.SHOW_PROGRAM_DETAILS);
        colorEpgActions.put(ColorButton.YELLOW, EpgAction.ADD_CHANNEL_TO_FAVORITES);
        colorEpgActions.put(ColorButton.BLUE, EpgAction.ADD_TO_CUSTOM_GROUP);

        dpadPlayerActions.put(DpadKey.DPAD_LEFT, PlayerAction.SHOW_CURRENT_PROGRAM_DETAILS);
        dpadPlayerActions.put(DpadKey.DPAD_RIGHT, PlayerAction.SHOW_PROGRAM_LIST);
        dpadPlayerActions.put(DpadKey.DPAD_DOWN, PlayerAction.CHANNEL_PREVIOUS);
        dpadPlayerActions.put(DpadKey.DPAD_UP, PlayerAction.CHANNEL_NEXT);
        dpadPlayerActions.put(DpadKey.ENTER_PRIMARY, PlayerAction.SHOW_CONTROLS_PANEL);
        dpadPlayerActions.put(DpadKey.ENTER_SECONDARY, PlayerAction.SHOW_EPG_PANEL);
    }

    public static synchronized EnumMap<ColorButton, PanelAction> loadColorPanels(Context context) {
        EnumMap<ColorButton, PanelAction> map = new EnumMap<>(ColorButton.class);
        // Copying the defaults first means buttons without a stored value keep their default
        // action, and the static map stays unchanged.
        map.putAll(colorPanels);

        SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);
        for (ColorButton button : ColorButton.values()) {
            String savedValue = prefs.getString("button_" + button.key, null);
            // The sentinel clears the button even though it has a default, and its stored action
            // is then never parsed.
            if ("__none__".equals(savedValue)) {
                map.remove(button);
                continue;
            }

            // A missing preference returns null, which parses to no action; an unrecognized string
            // does the same, and both leave the current entry.
            PanelAction parsed = parsePanelAction(savedValue);
            if (parsed != null) {
                // Swap with the button that currently holds this action, if any.
                ColorButton conflict = null;
                for (Map.Entry<ColorButton, PanelAction> entry : map.entrySet()) {
                    if (entry.getValue() == parsed) {
                        conflict = entry.getKey();
                        break;
                    }
                }
                // Buttons are processed in enum order, so a later button's stored value can undo
                // an earlier swap. A button that already holds the parsed action is left alone.
                if (conflict != button) {
                    PanelAction old = map.get(button);
                    if (conflict != null) {
                        if (old != null) {
                            map.put(conflict, old);
                        } else {
                            // This button has no action because it was cleared earlier by
                            // "__none__", so the other holder is left with nothing rather than a
                            // swapped action.
                            map.remove(conflict);
                        }
                    }
                    map.put(button, parsed);
                }
            }
        }
        return map;
    }

    /**
     * Does the same merge and swap as loadColorPanels, but for guide actions under the
     * "epg_button_" prefix.
     */
    public static synchronized EnumMap<ColorButton, EpgAction> loadColorEpgActions(Context context) {
        EnumMap<ColorButton, EpgAction> map = new EnumMap<>(ColorButton.class);
        map.putAll(colorEpgActions);

        SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);
        for (ColorButton button : ColorButton.values()) {
            String savedValue = prefs.getString("epg_button_" + button.key, null);
            if ("__none__".equals(savedValue)) {
                map.remove(button);
                continue;
            }

            EpgAction parsed = parseEpgAction(savedValue);
            if (parsed != null) {
                ColorButton conflict = null;
                for (Map.Entry<ColorButton, EpgAction> entry : map.entrySet()) {
                    if (entry.getValue() == parsed) {
                        conflict = entry.getKey();
                        break;
                    }
                }
                if (conflict != button) {
                    EpgAction old = map.get(button);
                    if (conflict != null) {
                        if (old != null) map.put(conflict, old);
                        else map.remove(conflict);
                    }
                    map.put(button, parsed);
                }
            }
        }
        return map;
    }

    /**
     * Does the same merge for the D-pad and enter keys under the "player_" prefix, including
     * ENTER_SECONDARY even though it has no key codes.
     */
    public static synchronized EnumMap<DpadKey, PlayerAction> loadDpadPlayerActions(Context context) {
        EnumMap<DpadKey, PlayerAction> map = new EnumMap<>(DpadKey.class);
        map.putAll(dpadPlayerActions);

        SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);
        for (DpadKey button : DpadKey.values()) {
            String savedValue = prefs.getString("player_" + button.key, null);
            if ("__none__".equals(savedValue)) {
                map.remove(button);
                continue;
            }

            PlayerAction parsed = parsePlayerAction(savedValue);
            if (parsed != null) {
                DpadKey conflict = null;
                for (Map.Entry<DpadKey, PlayerAction> entry : map.entrySet()) {
                    if (entry.getValue() == parsed) {
                        conflict = entry.getKey();
                        break;
                    }
                }
                if (conflict != button) {
                    PlayerAction old = map.get(button);
                    if (conflict != null) {
                        if (old != null) {
                            map.put(conflict, old);
                        } else {
                            map.remove(conflict);
                        }
                    }
                    map.put(button, parsed);
                }
            }
        }
        return map;
    }

    /**
     * Compares the stored string with each action key in turn. Null or unknown text returns null,
     * which the load methods treat as keep the current entry.
     */
    private static PanelAction parsePanelAction(String value) {
        if (value == null) return null;
        for (PanelAction action : PanelAction.values()) {
            if (action.key.equals(value)) return action;
        }
        return null;
    }

    private static EpgAction parseEpgAction(String value) {
        if (value == null) return null;
        for (EpgAction action : EpgAction.values()) {
            if (action.key.equals(value)) return action;
        }
        return null;
    }

    private static PlayerAction parsePlayerAction(String value) {
        if (value == null) return null;
        for (PlayerAction action : PlayerAction.values()) {
            if (action.key.equals(value)) return action;
        }
        return null;
    }

    /**
     * Writes every entry of the three static maps, not any map a load method returned. A key
     * absent from a static map would keep its old stored value, because nothing is removed through
     * the editor.
     */
    public static synchronized void saveMappings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<ColorButton, PanelAction> entry : colorPanels.entrySet()) {
            editor.putString("button_" + entry.getKey().key, entry.getValue().key);
        }
        for (Map.Entry<ColorButton, EpgAction> entry : colorEpgActions.entrySet()) {
            editor.putString("epg_button_" + entry.getKey().key, entry.getValue().key);
        }
        for (Map.Entry<DpadKey, PlayerAction> entry : dpadPlayerActions.entrySet()) {
            editor.putString("player_" + entry.getKey().key, entry.getValue().key);
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a load right after sees the new values.
        editor.apply();
    }
}
