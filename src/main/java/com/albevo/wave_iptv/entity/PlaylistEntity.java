/*
 * Holds one playlist tied to a user: its name, server address, login name and password, guide URL,
 * type, active flag, and the times it was added and last updated. No constructor is declared, so a
 * new instance has both ids at 0, isActive false and every reference field null until it is set;
 * PlaylistDao reads and writes it.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class PlaylistEntity {
    /**
     * Id passed to PlaylistDao calls such as getPlaylist and activatePlaylist; 0 until set.
     */
    public long playlistId;
    public String name;
    /**
     * Id of the user the playlist is tied to.
     */
    public long userOwnerId;
    public String serverUrl;
    public String username;
    public String password;
    public String epgUrl;
    /**
     * Same Date type that PlaylistDao.updateLastUpdate takes; null until first set.
     */
    public Date lastUpdateDate;
    public boolean isActive;
    /**
     * Free-form string; no value is checked here.
     */
    public String type;
    public Date addedDate;

    public Date getAddedDate() {
        return addedDate;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getType() {
        return type;
    }

    public long getUserOwnerId() {
        return userOwnerId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public void setEpgUrl(String epgUrl) {
        this.epgUrl = epgUrl;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserOwnerId(long userOwnerId) {
        this.userOwnerId = userOwnerId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
