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

    /** Group id to its stored choice. Raw: FilmsActivity's reader declares it LinkedHashMap<String, Boolean>. */
    LinkedHashMap getVisibilityMap(long playlistId);
}
