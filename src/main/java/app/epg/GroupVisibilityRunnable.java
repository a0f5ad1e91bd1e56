/*
 * Runnable with one task per kind for GroupVisibilityListFragment. Kind 2 loads the groups of the
 * fragment's content type from the DAOs, builds one PendingRequest row per group, and posts the
 * list to the UI thread through ActivityLaunchTask. Kinds 3, 4 and 5 report an unknown type or a
 * load failure and end in fragment state 6. The other kinds focus the first row, refresh the
 * adapter, show a save-error toast or mark parental control unlocked. Kind 2 passes the fragment's
 * lastLoadTime and lastChangeTime to every query, so both must be set before it runs.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class GroupVisibilityRunnable implements Runnable {

    /**
     * Picks the branch in run; values above 6 take the parental-unlock default.
     */
    public final int kind;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityRunnable(GroupVisibilityListFragment groupVisibilityListFragment, int i) {
        this.kind = i;
        this.fragment = groupVisibilityListFragment;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:

                GroupVisibilityListFragment groupVisibilityListFragment = this.fragment;
                RecyclerView.LayoutManager layoutManager = groupVisibilityListFragment.recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // Position 0 is found only if it is laid out; when it is not, nothing is
                    // focused and state 4 is not reported.
                    View firstView = layoutManager.findViewByPosition(0);
                    if (firstView != null) {
                        firstView.requestFocus();
                        groupVisibilityListFragment.notifyFragmentState(4);
                    }
                }
                return;

            case 1:

                this.fragment.refreshAdapter();
                return;

            case 2:

                GroupVisibilityListFragment groupVisibilityListFragment2 = this.fragment;
                int i = groupVisibilityListFragment2.visibilityType;
                // visibilityType 0 maps to VOD, 1 to SERIE and 2 to LIVE; any other value gives
                // null and posts kind 3.
                String str = i != 0 ? i != 1 ? i != 2 ? null : "LIVE" : "SERIE" : "VOD";
                if (str != null) {
                    try {
                        ArrayList groupList = groupVisibilityListFragment2.groupDao.getGroupsOfType(groupVisibilityListFragment2.lastLoadTime, str);
                        LinkedHashMap visibilityMap = groupVisibilityListFragment2.groupVisibilityDao.getVisibilityMap(groupVisibilityListFragment2.lastChangeTime);
                        LinkedHashMap lockMap = groupVisibilityListFragment2.groupLockDao.getLocks(groupVisibilityListFragment2.lastChangeTime, groupVisibilityListFragment2.lastLoadTime);


                        ArrayList arrayList = new ArrayList();
                        Iterator it = groupList.iterator();
                        while (it.hasNext()) {
                            GroupEntity groupEntity = (GroupEntity) it.next();
                            Boolean bool = (Boolean) visibilityMap.get(groupEntity.getId());
                            // A stored visibility entry overrides the entity's own flag; with no
                            // entry in the map, isVisible() is used.
                            boolean visible = bool != null ? bool.booleanValue() : groupEntity.isVisible();
                            // The display name is the custom name unless it is null or empty, in
                            // which case the original name is used.
                            String customName = (groupEntity.getCustomName() == null || groupEntity.getCustomName().isEmpty()) ? groupEntity.getOriginalName() : groupEntity.getCustomName();

                            // -1 means an unknown count. It stays when the type matches no DAO or
                            // the custom entry DAO is null, and it is restored when any count
                            // query throws.
                            int channelCount = -1;
                            try {
                                if (!groupEntity.isCustom()) {
                                    int i2 = groupVisibilityListFragment2.visibilityType;
                                    if (i2 == 0) {
                                        channelCount = groupVisibilityListFragment2.database.getFilmDao().countFilmsInCategory(groupVisibilityListFragment2.lastChangeTime, groupVisibilityListFragment2.lastLoadTime, groupEntity.getId());
                                    } else if (i2 == 1) {
                                        channelCount = groupVisibilityListFragment2.database.getSerieDao().countMatching(groupVisibilityListFragment2.lastChangeTime, groupVisibilityListFragment2.lastLoadTime, groupEntity.getId());
                                    } else if (i2 == 2) {
                                        // The live channel count takes the group id first, unlike
                                        // the film and series counts.
                                        channelCount = groupVisibilityListFragment2.database.getChaineTvDao().countInGroup(groupEntity.getId(), groupVisibilityListFragment2.lastChangeTime, groupVisibilityListFragment2.lastLoadTime);
                                    }
                                } else {
                                    CustomGroupEntryDao customGroupEntryDao = groupVisibilityListFragment2.customGroupEntryDao;
                                    if (customGroupEntryDao != null) {
                                        channelCount = customGroupEntryDao.countEntries(groupEntity.getId());
                                    }
                                }
                            } catch (Exception unused) {
                                channelCount = -1;
                            }
                            // Only an explicit TRUE marks a group locked; a missing entry counts
                            // as unlocked.
                            boolean locked = Boolean.TRUE.equals(lockMap.get(groupEntity.getId()));
                            long groupId = groupEntity.getId();
                            // Row fields: timestamp holds the group id, flagged the visibility,
                            // pending the lock state, and count the item count.
                            PendingRequest pendingRequest = new PendingRequest();
                            pendingRequest.timestamp = groupId;
                            pendingRequest.name = customName;
                            pendingRequest.flagged = visible;
                            pendingRequest.pending = locked;
                            pendingRequest.count = channelCount;
                            arrayList.add(pendingRequest);
                        }


                        Log.d("GroupVisibilityListFrag", "Nombre final d'éléments dans la liste temporaire 'newItems': " + arrayList.size());


                        // Results are posted only while the fragment is added and has an activity;
                        // otherwise the built list is dropped.
                        if (groupVisibilityListFragment2.isAdded() && groupVisibilityListFragment2.getActivity() != null) {
                            groupVisibilityListFragment2.requireActivity().runOnUiThread(new ActivityLaunchTask(groupVisibilityListFragment2, lockMap, arrayList, 7));
                        }
                    } catch (Exception e) {
                        Log.e("GroupVisibilityListFrag", "Erreur pendant le chargement des groupes en arrière-plan", e);
                        // Error path: with an activity, kind 4 shows the error toast. Without one,
                        // kind 5 is posted on the toggle button and skips the toast; if that
                        // button is also null, nothing is reported.
                        if (groupVisibilityListFragment2.getActivity() != null) {
                            groupVisibilityListFragment2.getActivity().runOnUiThread(new GroupVisibilityRunnable(groupVisibilityListFragment2, 4));
                        } else if (groupVisibilityListFragment2.toggleAllButton != null) {
                            groupVisibilityListFragment2.toggleAllButton.post(new GroupVisibilityRunnable(groupVisibilityListFragment2, 5));
                        }
                    }
                } else if (groupVisibilityListFragment2.getActivity() != null) {
                    groupVisibilityListFragment2.getActivity().runOnUiThread(new GroupVisibilityRunnable(groupVisibilityListFragment2, 3));
                }
                return;

            case 3:

                GroupVisibilityListFragment groupVisibilityListFragment3 = this.fragment;
                // Clears the list and notifies the adapter so no rows from an earlier type stay on
                // screen.
                groupVisibilityListFragment3.groups.clear();
                RecyclerView.Adapter listAdapter = groupVisibilityListFragment3.adapter;
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(groupVisibilityListFragment3.getContext(), groupVisibilityListFragment3.getString(R.string.toast_type_de_contenu_inconnu), 0).show();
                groupVisibilityListFragment3.updateToggleButton();
                groupVisibilityListFragment3.notifyFragmentState(6);
                return;

            case 4:

                GroupVisibilityListFragment groupVisibilityListFragment4 = this.fragment;
                Toast.makeText(groupVisibilityListFragment4.getContext(), groupVisibilityListFragment4.getString(R.string.toast_erreur_chargement_groupes), 0).show();
                groupVisibilityListFragment4.updateToggleButton();
                groupVisibilityListFragment4.notifyFragmentState(6);
                return;

            case 5:

                GroupVisibilityListFragment groupVisibilityListFragment5 = this.fragment;
                groupVisibilityListFragment5.updateToggleButton();
                groupVisibilityListFragment5.notifyFragmentState(6);
                return;

            case 6:

                GroupVisibilityListFragment groupVisibilityListFragment6 = this.fragment;
                Toast.makeText(groupVisibilityListFragment6.getContext(), groupVisibilityListFragment6.getString(R.string.toast_erreur_sauvegarde_visibilit), 0).show();
                return;

            default:

                GroupVisibilityListFragment groupVisibilityListFragment7 = this.fragment;
                // Sets the unlock flag before refreshing the button, so the button reflects the
                // unlocked state.
                groupVisibilityListFragment7.parentalUnlocked = true;
                groupVisibilityListFragment7.updateParentalButton();
                return;
        }
    }



}
