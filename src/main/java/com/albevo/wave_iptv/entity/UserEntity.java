package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * A user profile: a name and an avatar, with the times it was created and last made active.
 */
public class UserEntity {
    public long userId;
    public String name;
    public String avatar;
    public Date createdAt;
    public Date lastActiveAt;

    public UserEntity() {
    }

    public UserEntity(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
        this.createdAt = new Date();
        this.lastActiveAt = new Date();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public long getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }
}
