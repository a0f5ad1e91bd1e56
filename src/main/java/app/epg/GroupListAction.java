/*
 * Runs the group-list screen's background and UI steps as one Runnable picked by mode. Mode 3 is
 * the background load. It reads the active user and playlist from the session, fetches groups of
 * the fragment's group type, skips hidden ones, names unnamed ones and counts the items in each.
 * It then posts the list to the UI thread, where it replaces the fragment's groups and refreshes
 * the adapter. Load failures post mode 4 or 6, which show a toast. The other modes refocus a moved
 * row, report a failed order save, or broadcast that the order changed.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionManager2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;

public final class GroupListAction implements Runnable {
    public final int mode;
    public final GroupListFragment fragment;

    public GroupListAction(GroupListFragment groupListFragment, int n) {
        this.mode = n;
        this.fragment = groupListFragment;
    }

    @Override
    public final void run() {
        GroupListFragment groupListFragment = this.fragment;
        switch (this.mode) {
            // Focuses the row at movedPosition when its view holder exists.
            default: {
                RecyclerView.ViewHolder viewHolder = groupListFragment.recyclerView.findViewHolderForAdapterPosition(groupListFragment.movedPosition);
                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                // The row is not laid out yet: scroll to it, then focus it
                groupListFragment.recyclerView.scrollToPosition(groupListFragment.movedPosition);
                // Mode 0 retries the focus once after the scroll and does not scroll again, so a
                // row still missing then stays unfocused.
                groupListFragment.recyclerView.post(new GroupListAction(groupListFragment, 0));
                return;
            }
            case 6: {
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(groupListFragment.getContext(), groupListFragment.getString(R.string.toast_erreur_chargement_des_groupes), 0).show();
                return;
            }
            case 5: {
                RecyclerView.Adapter adapter = groupListFragment.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 4: {
                // The list is emptied only while an adapter exists, so no stale groups stay
                // visible after a session error.
                if (groupListFragment.adapter != null) {
                    groupListFragment.groups.clear();
                    groupListFragment.adapter.notifyDataSetChanged();
                }
                Toast.makeText(groupListFragment.getContext(), groupListFragment.getString(R.string.toast_erreur_session), 0).show();
                return;
            }
            case 3: {
                try {
                    long userId = SessionManager2.getInstance(groupListFragment.requireContext()).getActiveUserId();
                    long playlistId = SessionManager2.getInstance(groupListFragment.requireContext()).getActivePlaylistId();
                    // -1 marks a missing session value. The load stops here and, if the fragment
                    // is still attached, mode 4 reports it on the UI thread.
                    if (userId == -1L || playlistId == -1L) {
                        Log.e("GroupListFragment", "loadGroups: User/Playlist ID invalide.");
                        if (groupListFragment.isAdded() && groupListFragment.getActivity() != null) {
                            groupListFragment.requireActivity().runOnUiThread(new GroupListAction(groupListFragment, 4));
                        }
                        return;
                    }
                    ArrayList groupEntities = groupListFragment.database.getGroupDao().getGroupsOfType(playlistId, groupListFragment.groupType);
                    // Collected separately and swapped into the fragment's list only inside the
                    // UI-thread runnable below.
                    ArrayList groups = new ArrayList();
                    groups.clear();
                    for (int n = 0; n < groupEntities.size(); n++) {
                        GroupEntity groupEntity = (GroupEntity) groupEntities.get(n);
                        // Null entries from the DAO are skipped.
                        if (groupEntity == null) {
                            continue;
                        }
                        try {
                            Boolean visible = groupListFragment.visibilityDao.isVisible(groupEntity.getId(), userId);
                            // Only an explicit false hides a group; a null answer keeps it.
                            if (visible != null && !visible) {
                                continue;
                            }
                        } catch (Exception exception) {
                            // A failed visibility lookup keeps the group listed
                        }
                        String customName = groupEntity.getCustomName();
                        if (customName == null || customName.trim().isEmpty()) {
                            customName = groupListFragment.getString(R.string.text_groupe_sans_nom);
                        }
                        long groupId = groupEntity.getId();
                        // -1 means the count is unknown. Custom groups count their own entries and
                        // stay -1 without a custom-group DAO. Other groups use the film, series or
                        // TV channel DAO for type 0, 1 or 2, and any other type gives 0.
                        int count = -1;
                        try {
                            if (groupEntity.isCustom()) {
                                CustomGroupEntryDao customGroupDao = groupListFragment.customGroupDao;
                                if (customGroupDao != null) {
                                    count = customGroupDao.countEntries(groupId);
                                }
                            } else {
                                int type = groupListFragment.type;
                                if (type == 0) {
                                    FilmDao filmDao = groupListFragment.database.getFilmDao();
                                    count = filmDao.countFilmsInCategory(userId, playlistId, groupId);
                                } else if (type == 1) {
                                    count = groupListFragment.database.getSerieDao().countMatching(userId, playlistId, groupId);
                                } else {
                                    count = type == 2 ? groupListFragment.database.getChaineTvDao().countInGroup(groupId, userId, playlistId) : 0;
                                }
                            }
                        } catch (Exception exception) {
                            // The count stays -1 when it cannot be read
                        }
                        // Each item keeps the entity's order value together with its count, id and
                        // display name.
                        groups.add(new GroupItem(groupEntity.getOrder(), count, groupId, customName));
                    }
                    // A detached fragment has no activity, so in that case the loaded list is
                    // dropped rather than posted.
                    if (groupListFragment.isAdded() && groupListFragment.getActivity() != null) {
                        final ArrayList loaded = groups;
                        final GroupListFragment target = groupListFragment;
                        groupListFragment.requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing and refilling keeps the same list object rather than
                                // assigning a new one.
                                target.groups.clear();
                                target.groups.addAll(loaded);
                                // Run directly instead of posted, since this code is already on
                                // the UI thread.
                                new GroupListAction(target, 5).run();
                            }
                        });
                    }
                } catch (Exception exception) {
                    // Any other failure during the load shows the group-loading error toast, if
                    // the fragment is still attached.
                    if (groupListFragment.isAdded() && groupListFragment.getActivity() != null) {
                        groupListFragment.requireActivity().runOnUiThread(new GroupListAction(groupListFragment, 6));
                    }
                }
                return;
            }
            case 2: {
                Toast.makeText(groupListFragment.getContext(), groupListFragment.getString(R.string.toast_erreur_sauvegarde_ordre), 0).show();
                return;
            }
            case 1: {
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
                // Sent through LocalBroadcastManager, so only receivers registered in this app for
                // this action get it.
                LocalBroadcastManager.getInstance(groupListFragment.requireContext()).sendBroadcast(intent);
                Log.d("GroupListFragment", "Broadcast ACTION_GROUP_ORDER_CHANGED envoy\u00e9 (depuis BG Save)");
                return;
            }
            case 0: {
                // A single focus attempt; it serves as the retry step after the default branch
                // scrolls.
                RecyclerView.ViewHolder viewHolder = groupListFragment.recyclerView.findViewHolderForAdapterPosition(groupListFragment.movedPosition);
                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                    }
                }
                return;
            }
        }
    }
}
