/*
 * Holds one content group of a playlist: provider category id, original and custom names, custom
 * and visible flags, type, owner, order and accent color. Two accessors guard against null.
 * getAccentColor and setAccentColor keep the color non-null, and getCustomName falls back to
 * originalName.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class GroupEntity {
    /**
     * Stays 0 until it is set; GroupDao.getOrCreateGroup treats 0 or below as no stored row.
     */
    public long id;
    public long playlistId;
    public String categoryId;
    public String originalName;
    public String customName;
    public boolean isCustom;
    public boolean isVisible;
    public String type;
    public Date addedOn;
    public int order;
    /**
     * Boxed Long, so a group can have no owner; getOrCreateGroup compares it with equals.
     */
    public Long userId;
    /**
     * Starts empty; only a direct field write can make it null, and getAccentColor then still
     * returns an empty string.
     */
    public String accentColor = "";

    public String getAccentColor() {
        return accentColor != null ? accentColor : "";
    }

    public Date getAddedOn() {
        return addedOn;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCustomName() {
        // Only null triggers the fallback; for example, customName null with originalName "News"
        // gives "News".
        return customName != null ? customName : originalName;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getOriginalName() {
        return originalName;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getType() {
        return type;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setAccentColor(String s) {
        this.accentColor = s != null ? s : "";
    }

    public void setAddedOn(Date addedOn) {
        this.addedOn = addedOn;
    }

    public void setCategoryId(String newCategoryId) {
        this.categoryId = newCategoryId;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
