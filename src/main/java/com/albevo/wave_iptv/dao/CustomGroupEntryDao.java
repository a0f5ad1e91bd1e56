package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import java.util.ArrayList;

/**
 * Entries are found by playlist, user, group and original name together. deleteByGroup and
 * countEntries use the group id alone.
 */
public interface CustomGroupEntryDao {

    ArrayList getEntries(long userId);

    int countByUser(long userId);

    long insertEntry(CustomGroupEntryEntity entry);

    void deleteEntry(int entryId, long userId);

    int findEntryId(long playlistId, long userId, long groupId, String originalName);

    void updateEntryName(long playlistId, long userId, long groupId, String originalName);

    CustomGroupEntryEntity findEntry(long playlistId, long userId, long groupId, String originalName);

    void deleteByGroup(long groupId);

    int countEntries(long groupId);
}
