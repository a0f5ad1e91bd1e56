/*
 * Runnable for the group management fragment: kind 0 moves focus to the first tab, and any other
 * kind refreshes the tab adapter.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GroupManagementFragment;

public final class GroupFragmentTask implements Runnable {
   public final int kind;
   public final GroupManagementFragment fragment;

   public GroupFragmentTask(GroupManagementFragment fragment, int requestId) {
      super();
      this.kind = requestId;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      GroupManagementFragment fragment = this.fragment;
      switch(this.kind) {
         case 0:
            // Only children already laid out can take focus, so nothing happens while the list is
            // empty.
            if (fragment.tabsRecyclerView.getChildCount() > 0) {
               fragment.tabsRecyclerView.getChildAt(0).requestFocus();
            }
            break;
         default:
            // The refresh is skipped once the fragment is detached or its view is gone, and any
            // exception from the adapter is swallowed.
            if (fragment.isAdded() && fragment.getView() != null) {
               try {
                  if (fragment.tabsAdapter != null) {
                     fragment.tabsAdapter.notifyDataSetChanged();
                  }
               } catch (Exception e) {
                  // ignoré
               }
            }
            break;
      }
   }
}
