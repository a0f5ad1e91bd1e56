/*
 * Callback that, when executed, posts ProgramGuideTask with mode 2 to the fragment's view so it
 * runs on the UI thread; while the fragment has no view, nothing is posted.
 */
package app.epg;

import android.view.View;

import app.util.ActionCallback;

import com.albevo.wave_iptv.ProgramGuideFragment;

public final class ProgramGuideCallback implements ActionCallback {
    public final ProgramGuideFragment fragment;

    public ProgramGuideCallback(ProgramGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute() {
        ProgramGuideFragment programGuideFragment = this.fragment;
        View view = programGuideFragment.getView();
        if (view != null) {
            view.post(new ProgramGuideTask(programGuideFragment, 2));
        }
    }
}
