/*
 * On a click, starts a ClearWatchHistoryTask for the programme's start time, end time and title as
 * a coroutine on the IO dispatcher, in the fragment's view-lifecycle scope, then hides the
 * programme details. launch returns at once, so the details are hidden without waiting for the
 * task. Because the scope follows the view lifecycle, the coroutine is cancelled when the
 * fragment's view is destroyed.
 */
package app.epg;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import android.view.View;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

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

    @Override
    public void onClick(View v) {
        // getViewLifecycleOwner throws when the fragment has no view, so this must run while the
        // view exists. A click on one of its views satisfies that.
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this.fragment.getViewLifecycleOwner());

        ClearWatchHistoryTask task = new ClearWatchHistoryTask(this.fragment, this.startTime, this.endTime, this.title);
        // The lambda hands the coroutine's continuation to task.run, so the task runs as the
        // coroutine's suspend body.
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, continuation) -> task.run(continuation));
        this.fragment.hideProgramDetails();
    }


}
