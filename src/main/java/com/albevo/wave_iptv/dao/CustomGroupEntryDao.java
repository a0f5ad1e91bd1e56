package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import java.util.ArrayList;

/**
 * An entry is found by group, content id, playlist and content type together. getEntries,
 * countEntries, countPlaylistsInGroup and deleteGroupEntries use the group id alone.
 */
public interface CustomGroupEntryDao {

    ArrayList<CustomGroupEntryEntity> getEntries(long groupId);

    int countEntries(long groupId);

    int countEntriesOfType(long groupId, long userId, long playlistId, String contentType);

    int countPlaylistsInGroup(long groupId);

    long insertEntry(CustomGroupEntryEntity entity);

    CustomGroupEntryEntity findEntry(long groupId, long contentId, long playlistId, String contentType);

    void removeEntry(long groupId, long contentId, long playlistId, String contentType);

    void updatePosition(int position, long entryId);

    void deleteGroupEntries(long groupId);
}
