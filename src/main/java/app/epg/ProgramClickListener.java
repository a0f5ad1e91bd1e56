package app.epg;

import android.view.View;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import com.albevo.wave_iptv.EpgFragment;

/**
 * Launches the clear task for a programme's time range in the fragment's
 * view lifecycle scope, then calls {@code J0()} on the fragment.
 */
public final class ProgramClickListener implements View.OnClickListener {


    public final EpgFragment fragment;
    public final long endTime;
    public final String title;
    public final long startTime;

    public ProgramClickListener(EpgFragment fragment,
            long startTime, long endTime, String title) {
        this.fragment = fragment;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
    }

    /**
     * The scope comes from the fragment's view lifecycle owner, so the task is tied to the
     * fragment's view rather than to the fragment.
     */
    @Override
    public void onClick(View v) {
        LifecycleCoroutineScopeImpl scope = androidx.recyclerview.widget.j.g(this.fragment, "getViewLifecycleOwner(...)");

        tc.e_2 dispatcher = mc.s0_2.a;
        mc.i0_2.j(scope, tc.d_2.b, new ClearWatchHistoryTask(this.fragment, this.startTime, this.endTime, this.title, null), 2);
        // J0 is called right after the launch call, without waiting for the task to finish.
        this.fragment.J0();
    }


}
