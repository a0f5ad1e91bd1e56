/*
 * Runs one deferred UI action on the custom group screen, chosen by a code: 0 recomputes grid
 * columns, 1 focuses the first content item, and any other code reloads content with both flags
 * false.
 */
package app.customgroups

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class DeferredFocusRunnable(
    private val activity: CustomGroupManagementActivity,
    private val actionId: Int
) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                activity.updateGridColumns()
                return
            }
            1 -> {
                val contentView: RecyclerView = activity.contentRecycler
                val layoutManager: RecyclerView.LayoutManager? = contentView.layoutManager
                if (layoutManager != null) {
                    val n: View? = layoutManager.findViewByPosition(0)
                    if (n != null) {
                        n.requestFocus()
                        return
                    } else {
                        // If item 0 has no view yet, the list scrolls to it and a retry is posted,
                        // so focus is requested once the layout has attached that view.
                        activity.contentRecycler.scrollToPosition(0)
                        activity.contentRecycler.post(FocusFirstChildRunnable(layoutManager, 0))
                        return
                    }
                }
                return
            }
            else -> {
                activity.reloadContent(false, false)
                return
            }
        }
    }
}
