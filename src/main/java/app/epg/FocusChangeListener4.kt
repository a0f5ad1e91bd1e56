/*
 * Focus listener for group rows of two adapters, chosen by constructor: kind 0 serves
 * ChannelGroupAdapter and kind 1 serves FilmsGroupsAdapter. Both mark the view selected and record
 * the focused group id on the adapter. Channel rows then report the focused group through
 * onGroupFocused when counts are shown. Film rows, when focusSelection is on, schedule a debounced
 * group load on FilmsActivity's main handler.
 */
package app.epg

import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.FilmsActivity

class FocusChangeListener4 : View.OnFocusChangeListener {
        // 0: a ChannelGroupAdapter row, 1: a FilmsGroupsAdapter row
        private val kind: Int
        /**
         * Held as Any because its type depends on kind, and onFocusChange casts it back.
         */
        private val adapter: Any
        private val groupId: Long
        private val holder: Any

        constructor(
            adapter: ChannelGroupAdapter,
            groupId: Long,
            holder: GroupViewHolder3
        ) {
            kind = 0
            this.adapter = adapter
            this.groupId = groupId
            this.holder = holder
        }

        constructor(
            adapter: FilmsGroupsAdapter,
            holder: GroupViewHolder3,
            groupId: Long
        ) {
            kind = 1
            this.adapter = adapter
            this.holder = holder
            this.groupId = groupId
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (kind == 0) {
                val adapter = this.adapter as ChannelGroupAdapter
                val holder = this.holder as GroupViewHolder3
                view.isSelected = hasFocus
                if (hasFocus) {
                    adapter.selectedGroupId = groupId
                }
                // The group is read from adapter.groups at the holder's current position, not from
                // groupId. The range check skips rows that are mid-layout (NO_POSITION) or past
                // the end of a list that has shrunk.
                if (hasFocus && adapter.showCounts) {
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION && pos < adapter.groups.size) {
                        val groupEntity = adapter.groups[pos]
                        adapter.onGroupFocused?.invoke(groupEntity.id)
                    }
                }
                return
            }
            val adapter = this.adapter as FilmsGroupsAdapter
            val holder = this.holder as GroupViewHolder3
            view.isSelected = hasFocus
            holder.itemView.isSelected = hasFocus
            holder.tvName.isSelected = hasFocus
            if (hasFocus) {
                adapter.selectedGroupId = groupId
            }
            if (hasFocus && adapter.focusSelection) {
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && pos < adapter.groups.size) {
                    val groupEntity = adapter.groups[pos]
                    Log.d(
                        "FilmsGroupsAdapter",
                        "Groupe focus (auto-charge): ${groupEntity.originalName} (ID: ${groupEntity.id})"
                    )
                    val callback = adapter.listener
                    if (callback != null) {
                        val activity = callback.payload as FilmsActivity
                        // customName wins over originalName, and type VOD maps to films while any
                        // other type maps to series.
                        val groupName = if (groupEntity.customName != null) groupEntity.customName else groupEntity.originalName
                        val contentType = if (groupEntity.type == "VOD") "films" else "series"
                        Log.d(
                            "FilmsActivity",
                            "📋 FOCUS Menu Intégré - Groupe: $groupName (Type: $contentType) | Groupe actuel: " +
                                "${activity.currentGroupName} (Type actuel: ${activity.contentType})"
                        )
                        // Debounce group loading while the focus keeps moving
                        if (activity.buildGroupKey(groupEntity.id, groupName, contentType) != activity.currentCacheKey) {
                            // Cancels the load still pending from an earlier focus, so only the
                            // last group focused within 600 ms loads. E.g. moving over groups A, B
                            // and C 200 ms apart posts three tasks, but A's and B's are removed
                            // and only C runs, 600 ms after its focus.
                            val pendingLoad = activity.activityTask
                            val handler = activity.mainHandler
                            if (pendingLoad != null) {
                                handler.removeCallbacks(pendingLoad)
                            }
                            // The group id goes into lastRequestTime and the uptime into
                            // lastRequestKey. The same uptime is also passed to ActivityTask,
                            // along with the group, its name and the content type.
                            val uptimeMillis = SystemClock.uptimeMillis()
                            activity.lastRequestTime = groupEntity.id
                            activity.lastRequestKey = uptimeMillis
                            val groupLoad = ActivityTask(activity, groupEntity, uptimeMillis, groupName, contentType)
                            activity.activityTask = groupLoad
                            handler.postDelayed(groupLoad, 600L)
                        }
                    }
                }
            }
        }
    }
