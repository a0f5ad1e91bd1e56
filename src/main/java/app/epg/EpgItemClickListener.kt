package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class EpgItemClickListener(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val channelNumber: Int?,
    private val selectedRef: Ref.BooleanRef
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Throws NullPointerException if the listener was created without a channel number.
        val chNo = channelNumber!!
        // The flag is read at click time, so the job gets the current selection state rather than
        // the state when the listener was built.
        val wasSelected = selectedRef.element

        mc.i0_2.j(
            androidx.recyclerview.widget.j.g(fragment, "getViewLifecycleOwner(...)"),
            kotlinx.coroutines.Dispatchers.IO,
            ToggleFavoriteJob(fragment, wasSelected, startTime, endTime, chNo, null),
            2
        )
        // The popup closes right after the job is launched; it does not wait for the job to
        // finish.
        fragment.dismissPopup()
    }
}
