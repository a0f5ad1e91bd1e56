/*
 * Moves focus to the first existing row of RemoteControlMappingFragment: kind 0 scans EPG actions,
 * and any other kind scans panel actions.
 */
package app.epg;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class RemoteControlFocusRunnable implements Runnable {
    public final int kind;
    public final RemoteControlMappingFragment fragment;

    public RemoteControlFocusRunnable(RemoteControlMappingFragment remoteControlMappingFragment, int i) {
        this.kind = i;
        this.fragment = remoteControlMappingFragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.getClass();
                // Focus the first EPG action row that exists
                for (app.remote.EpgAction epgAction : app.remote.EpgAction.values()) {
                    // Scans in enum declaration order and stops at the first action with a row; if
                    // no action has a row, focus is left unchanged.
                    ViewSlots viewSlots = (ViewSlots) fragment.epgRows.get(epgAction);
                    if (viewSlots != null) {
                        viewSlots.container.requestFocus();
                        break;
                    }
                }
                return;
            default:

                fragment.getClass();
                // Focus the first panel action row that exists
                for (app.remote.PanelAction panelAction : app.remote.PanelAction.values()) {
                    // Same scan over generalRows, with ControlsHolder containers instead of
                    // ViewSlots.
                    ControlsHolder controlsHolder = (ControlsHolder) fragment.generalRows.get(panelAction);
                    if (controlsHolder != null) {
                        controlsHolder.container.requestFocus();
                        break;
                    }
                }
                return;
        }
    }


}
