package com.albevo.wave_iptv.entity;

/**
 * A group that a user locked within a playlist (group_locks).
 */
public class GroupLockEntity {
    public long userId;
    public long playlistId;
    public long groupId;
    public boolean isLocked;

    public GroupLockEntity() {
    }

    public GroupLockEntity(long userId, long playlistId, long groupId, boolean isLocked) {
        this.playlistId = playlistId;
        this.userId = userId;
        this.groupId = groupId;
        this.isLocked = isLocked;
    }
}
