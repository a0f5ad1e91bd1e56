/*
 * Runs one of two deferred steps for a row holder on a remote-control mapping screen. Kind 0
 * collapses the row's general section. Any other kind moves focus to the best available control
 * view, using a fixed fallback order, but only while the row is expanded.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.ColorButton;

import java.util.EnumMap;

public final class MappingFocusTask implements Runnable {
    public final int kind;

    public final RemoteControlMappingFragment fragment;
    public final ControlsHolder focusState;

    public MappingFocusTask(RemoteControlMappingFragment remoteControlMappingFragment, ControlsHolder controlsHolder, int kind) {
        this.kind = kind;
        this.fragment = remoteControlMappingFragment;
        this.focusState = controlsHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.setGeneralRowExpanded(this.focusState, false);
                return;
            default:
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                ControlsHolder controlsHolder = this.focusState;
                // Nothing is focused while the row is collapsed.
                if (controlsHolder.expanded) {
                    ColorButton generalAction = (ColorButton) remoteControlMappingFragment.generalAssignments.get(controlsHolder.state);
                    EnumMap enumMap = controlsHolder.viewsByType;
                    // If the row's state has a general assignment, that button's view is taken
                    // from viewsByType. With no assignment, the row's own view is used.
                    View view = generalAction == null ? controlsHolder.view : (View) enumMap.get(generalAction);
                    if (view == null) {
                        view = controlsHolder.view;
                        // Fallback order: the assigned button's view, then the row view, then the
                        // first non-null view found by scanning ColorButton constants in
                        // declaration order. For example, if only the second constant has a view,
                        // that view gets focus.
                        if (view == null) {
                            ColorButton[] colorButtonArr = ColorButton.values();
                            int length = colorButtonArr.length;
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    view = null;
                                    break;
                                }
                                view = (View) enumMap.get(colorButtonArr[i]);
                                if (view != null) {
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                    // If every lookup gave null, focus stays where it is.
                    if (view != null) {
                        view.requestFocus();
                    }
                }
        }
    }
}
