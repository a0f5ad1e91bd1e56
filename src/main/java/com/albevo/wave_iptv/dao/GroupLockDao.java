/*
 * Declares saving, reading, testing and deleting group locks, all keyed by user and playlist, with
 * testing and deleting also keyed by group.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupLockEntity;

import java.util.LinkedHashMap;

public interface GroupLockDao {

    void saveLock(GroupLockEntity lock);

    LinkedHashMap getLocks(long userId, long playlistId);

    Boolean isLocked(long groupId, long playlistId, long userId);

    void deleteLock(long groupId, long playlistId, long userId);
}
