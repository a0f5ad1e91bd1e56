/*
 * Keeps one sort order per group id as LiveData, created on first request with SortOrder.NONE, so
 * a list fragment can observe its group's sort and find it again after being replaced.
 */
package com.albevo.wave_iptv;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.epg.SortOrder;

import java.util.HashMap;

public class ChannelVisibilitySortViewModel extends ViewModel {

    public final HashMap<Long, MutableLiveData<SortOrder>> sortByGroup = new HashMap<>();

    public final MutableLiveData<SortOrder> getSortState(long groupId) {
        MutableLiveData<SortOrder> sort = sortByGroup.get(groupId);
        if (sort == null) {
            sort = new MutableLiveData<>(SortOrder.NONE);
            sortByGroup.put(groupId, sort);
        }
        return sort;
    }
}
