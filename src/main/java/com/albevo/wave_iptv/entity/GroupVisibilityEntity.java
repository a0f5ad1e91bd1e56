package com.albevo.wave_iptv.entity;

/**
 * Whether a group is shown, as chosen for one owner id (group_visibility).
 */
public class GroupVisibilityEntity {
    public long userId;
    public long groupId;
    public boolean isVisible;

    public GroupVisibilityEntity() {
    }

    public GroupVisibilityEntity(long userId, long groupId, boolean isVisible) {
        this.userId = userId;
        this.groupId = groupId;
        this.isVisible = isVisible;
    }
}
