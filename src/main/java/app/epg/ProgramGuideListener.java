/*
 * ActionListener for a ProgramGuideGridView. Cancelling clears the grid's selected program by
 * passing null, while confirming does nothing.
 */
package app.epg;

import com.albevo.wave_iptv.ProgramGuideGridView;

public final class ProgramGuideListener implements ActionListener {
    public final ProgramGuideGridView grid;

    public ProgramGuideListener(ProgramGuideGridView programGuideGridView) {
        this.grid = programGuideGridView;
    }

    @Override
    public final void onCancel() {
        String tag = ProgramGuideGridView.TAG;
        this.grid.selectProgram(null);
    }

    @Override
    public final void onConfirm() {}
}
