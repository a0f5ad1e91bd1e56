package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Visibility is keyed by group and one owner id (the userId column of group_visibility).
 */
public interface GroupVisibilityDao {

    Boolean isVisible(long groupId, long playlistId);

    void saveVisibility(GroupVisibilityEntity visibility);

    void updateVisibilities(ArrayList visibilities);

    LinkedHashMap<Long, Boolean> getVisibilityMap(long playlistId);
}
