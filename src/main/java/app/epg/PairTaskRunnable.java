package app.epg;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;

/**
 * A step on two objects, chosen by kind. Kind 2 runs inside GroupListFragment's database
 * transaction and stores the order of its groups (first the fragment, then the reordered rows).
 * Kind 18 is the series screen's fallback when no episode could be looked up: the start button
 * (second) shows "watch" and is disabled, as when no episode exists.
 */
public final class PairTaskRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public PairTaskRunnable(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            GroupDao groupDao = ((GroupListFragment) first).database.getGroupDao();
            List<?> rows = (List<?>) second;
            // Each group takes its row index as its new order.
            for (int i = 0; i < rows.size(); i++) {
                GroupEntity group = groupDao.getGroupById(((GroupItem) rows.get(i)).id);
                if (group != null) {
                    group.order = i;
                    groupDao.updateGroup(group);
                }
            }
            return;
        }
        new androidx.fragment.app.UiStepRunnable(2, first, null, second, Boolean.FALSE).run();
    }
}
