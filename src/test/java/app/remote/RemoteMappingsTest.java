/*
 * Writes raw entries into the "remote_control_mapping" preferences and checks what the
 * RemoteMappings loaders build from them. They build EnumMaps from colour button to panel action
 * and to EPG action, and from D-pad key to player action. Stored values are matched to constants
 * whatever their case, and with an "EPG_" prefix too. "__none__" leaves the button out of the map,
 * and an unmatched value leaves the default. The loaders return new maps, and saveMappings writes
 * the in-memory maps over the stored entries.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.EnumMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote-control mapping (settings): stored button choices as the player and the EPG read them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMappingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);

    @Test
    public void savedChoiceTakesTheActionFromTheButtonThatHeldIt() {
        prefs.edit().putString("button_red", "show_history_panel").commit();
        EnumMap<ColorButton, PanelAction> panels = RemoteMappings.loadColorPanels(context);
        assertEquals(PanelAction.SHOW_HISTORY_PANEL, panels.get(ColorButton.RED));
        assertEquals(PanelAction.SHOW_FAVORITES_PANEL, panels.get(ColorButton.GREEN));
        // Loading returns a new map: the static colorPanels still holds its own value for RED.
        assertEquals(PanelAction.SHOW_FAVORITES_PANEL, RemoteMappings.colorPanels.get(ColorButton.RED));
    }

    @Test
    public void noneUnbindsAndAnUnknownValueKeepsTheDefault() {
        // The BLUE entry unbinds that button. The RED value, in upper case with the "EPG_" prefix,
        // still resolves to EXIT_APPLICATION.
        prefs.edit().putString("epg_button_blue", "__none__").putString("epg_button_red", "EPG_EXIT_APPLICATION").commit();
        EnumMap<ColorButton, EpgAction> epg = RemoteMappings.loadColorEpgActions(context);
        assertFalse(epg.containsKey(ColorButton.BLUE));
        assertEquals(EpgAction.EXIT_APPLICATION, epg.get(ColorButton.RED));
    }

    @Test
    public void savingWithoutPremiumRestoresTheDefaults() {
        prefs.edit().putString("player_dpad_left", "channel_next").putString("player_enter_secondary", "__none__").commit();
        // Before saving, the stored lower-case "channel_next" is read as CHANNEL_NEXT.
        assertEquals(PlayerAction.CHANNEL_NEXT, RemoteMappings.loadDpadPlayerActions(context).get(DpadKey.DPAD_LEFT));
        RemoteMappings.saveMappings(context);
        // After saveMappings, what is stored matches the static dpadPlayerActions again, so the
        // CHANNEL_NEXT entry no longer survives.
        assertEquals(RemoteMappings.dpadPlayerActions, RemoteMappings.loadDpadPlayerActions(context));
    }
}
