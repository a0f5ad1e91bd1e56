package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ContentHashEntity;

import app.data.group.NamedPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ContentHashDao {

    public abstract void insertHash(ContentHashEntity hash);

    public abstract void insertHashes(List hashes);

    public abstract String findHash(String contentType, long userId, int contentId, long playlistId);

    public abstract int countHashes(long userId, long playlistId, String contentType);

    public abstract void updateHash(long playlistId, long userId, String contentType);

    public abstract void deleteForPlaylist(long playlistId, long userId);

    public abstract ArrayList getHashEntries(long userId, long playlistId, String contentType);

    public abstract void saveHashes(String contentType, long playlistId, long userId, List hashes);

    /**
     * Deletes the hashes of one content type, user and playlist whose content id is not in keptIds
     * (the ids seen in the last sync). keptIds must be the whole kept set in one call: the deletes
     * are chunked inside, 900 ids a statement. An empty list deletes every hash of that type.
     */
    public abstract void deleteObsolete(String contentType, long userId, long playlistId, List<String> keptIds);

    /**
     * Maps each entry's position to its label for one playlist, user and content type. An empty
     * entry list gives an empty map.
     */
    public HashMap getHashMap(long userId, long playlistId, String contentType) {
        HashMap result = new HashMap<>();
        // The raw list must hold NamedPosition items, or this loop throws ClassCastException. A
        // repeated position keeps the last label seen.
        for (NamedPosition entry : (ArrayList<NamedPosition>) getHashEntries(userId, playlistId, contentType)) {
            result.put(entry.position, entry.label);
        }
        return result;
    }
}
