/*
 * Declares storage operations for a playlist's content groups: inserts, updates, removals, lookups
 * by id, category, names and type, counts and deletes. Two default methods are built only from
 * those abstract calls. countByName reads through getGroupById. getOrCreateGroup tries findGroup,
 * then insertGroup, then findByName, and uses updateGroup to repair the row it finds.
 */
package com.albevo.wave_iptv.dao;

import android.util.Log;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface GroupDao {

    long insert(GroupEntity group);

    long insertGroup(GroupEntity group);

    void updateGroup(GroupEntity group);

    void removeGroup(GroupEntity group);

    List<Long> convertToGroups(ArrayList<GroupEntity> channels);

    ArrayList<GroupEntity> getGroups(long epgId);

    ArrayList<GroupEntity> getVisibleGroups(long epgId);

    GroupEntity getGroupById(long id);

    /** 1 when the group with that id is stored with that type, else 0 ("SELECT COUNT(*) FROM groups WHERE id = ? AND type = ?"). */
    default int countByName(long groupId, String type) {
        GroupEntity group = getGroupById(groupId);
        // A missing group or a null type gives 0, and equals makes the match case-sensitive.
        return group != null && type != null && type.equals(group.getType()) ? 1 : 0;
    }

    ArrayList<GroupEntity> getGroupsOfType(long playlistId, String type);

    ArrayList<GroupEntity> getGroupsByType(long userId, String type);

    /** The user's custom groups of a type ("VOD", "SERIE", ...) in a playlist, by displayOrder then name. */
    ArrayList<GroupEntity> getCustomGroupsForUserTypeAndPlaylist(long userId, long playlistId, String type);

    GroupEntity findGroup(long listId, String categoryId, String originalName, String type);

    GroupEntity findGroupByNames(long listId, String originalTitle, String type);

    GroupEntity findByOriginalName(long listId, String title);

    GroupEntity findByCategoryName(long listId, String name);

    GroupEntity findByCategoryTitle(long listId, String title, String type);

    GroupEntity findByName(long listId, String title);

    int countGroups(long playlistId, long categoryId);

    void deleteByPlaylist(long playlistId);

    void deleteByType(long playlistId, String type);

    void deleteByName(long playlistId, String name);

    void deleteByOrder(int order, long playlistId);

    int deleteGroupsExcluding(long listId, String ignoredTitle);

    /**
     * userId may be null; the result is null only when the lookup, the insert and the name
     * fallback all fail.
     */
    default GroupEntity getOrCreateGroup(long playlistId, String categoryId, String name, String type, Long userId) {
        GroupEntity existingGroup = findGroup(playlistId, categoryId, name, type);
        // A row with id 0 or below counts as not found, so a new group is built.
        if (existingGroup != null && existingGroup.id > 0) {
            return existingGroup;
        }

        GroupEntity newGroup = new GroupEntity();
        newGroup.playlistId = playlistId;
        newGroup.categoryId = categoryId;
        // The name fills both originalName and customName; isCustom and order stay at their
        // defaults, false and 0.
        newGroup.originalName = name;
        newGroup.customName = name;
        newGroup.type = type;
        newGroup.addedOn = new Date();
        newGroup.isVisible = true;
        newGroup.userId = userId;
        newGroup.setAccentColor("");
        
        long createdId = insertGroup(newGroup);
        // Only an id above 0 counts as a successful insert; 0 or a negative id falls through to
        // the name lookup.
        if (createdId > 0) {
            newGroup.id = createdId;
            return newGroup;
        }

        // This lookup uses playlist and name only, so it may return a group stored with another
        // type, category or owner; the checks below overwrite those fields with the requested
        // values, one updateGroup call per change.
        GroupEntity fallback = findByName(playlistId, name);

        if (fallback != null && fallback.id > 0) {
            boolean updated = false;
            if (fallback.type == null || !fallback.type.equals(type)) {
                fallback.type = type;
                updateGroup(fallback);
                updated = true;
            }
            if (fallback.categoryId == null || !fallback.categoryId.equals(categoryId)) {
                fallback.categoryId = categoryId;
                updateGroup(fallback);
                updated = true;
            }
            // A stored null userId is rewritten even when the requested userId is also null.
            if (fallback.userId == null || !fallback.userId.equals(userId)) {
                fallback.userId = userId;
                updateGroup(fallback);
                updated = true;
            }
            if (fallback.accentColor == null) {
                fallback.setAccentColor("");
                updateGroup(fallback);
                updated = true;
            }
            if (updated) {
                Log.d("GroupDao", "Groupe existant mis à jour (type/categoryId/userId) : id=" + fallback.id + ", originalName=" + name);
            }
            return fallback;
        }

        Log.e("GroupDao", "Échec CRITIQUE de création/récupération du groupe : playlistId=" + playlistId + 
            ", originalName=" + name + ", categoryId=" + categoryId + ", type=" + type + ", userId=" + userId);
        // Callers must handle this null group.
        return null;
    }
}
