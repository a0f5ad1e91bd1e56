package com.albevo.wave_iptv;

import app.epg.ChannelRecord;

import java.util.ArrayList;
import java.util.List;

public interface ChaineTVDao {

    int countRange(long timeThreshold, long now, long playlistId);

    // Traite la liste par tranches de 900 éléments
	default int deleteInChunks(long sourceId,long groupId,ArrayList<Integer> names) {
		if (names.isEmpty()) return 0;
		int total = 0;
		for (int i = 0; i < names.size(); i += 900) {
			int end = Math.min(i + 900, names.size());
			List<Integer> chunk = names.subList(i, end);
			deleteByIds(chunk, sourceId, groupId);
			total += chunk.size();
		}
		return total;
	}

    /** SELECT * FROM chaines_tv WHERE id = ? AND playlistId = ? AND userId = ?: bound in that order. */
    ChaineTVEntity findFirstById(int id, long playlistId, long userId);

    /** SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND tvgId = ? LIMIT 1 (the tvg id within the session's playlist). */
    ChaineTVEntity getChannelByTvgId(long userId, long playlistId, String tvgId);

    /** SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ?: every stored channel of the user and playlist (the sync normalises their tvg ids). */
    ArrayList<ChaineTVEntity> getChannels(long userId, long playlistId);

    /** SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ?, as strings: the stored channel stream ids, compared with those of a sync run. */
    ArrayList<String> getChannelIds(long userId, long playlistId);

    /**
     * DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id IN (...): the channels a sync no longer
     * sees. The ids are bound as arguments, at most 900 a statement.
     */
    void deleteByChannelIds(long userId, long playlistId, List<String> ids);

    /** SELECT DISTINCT tvgId FROM chaines_tv WHERE playlistId = ? AND tvgId IS NOT NULL AND tvgId != '': the playlist's tvg ids for the EPG. */
    List<String> getTvgIds(long playlistId);

    /** UPDATE chaines_tv SET customName = ? WHERE playlistId = ? AND displayOrder = ? AND groupId = ?: renames the channel at that position of a group. */
    void updateCustomName(String name, long playlistId, int position, long groupId);

    ArrayList<ChaineTVEntity> listByIdAndName(int listId, String name, long sourceId);

    ArrayList<ChaineTVEntity> listRange(long timeThreshold, long now, long playlistId);

    ChaineTVEntity findByNumber(int number, long sourceId, long groupId);

    void updateFlag(long id, int position, long sourceId, boolean state);

    ChaineTVEntity findByTvgId(String tvgId);

    ChaineTVEntity findByPosition(int position);

    ArrayList<ChaineTVEntity> listByTime(long epochStart, long sourceId, long groupIndex);

    /**
     * The user's own name, favourite mark and orders of each stored channel of a playlist, kept
     * across a playlist update.
     */
    ArrayList<ChannelRecord> listByTime(long userId, long playlistId);

    ArrayList<ChaineTVEntity> listAll();

    ArrayList<ChaineTVEntity> searchWindow(String search, long group, int limit, long offset);

    int countByGroup(long groupIndex, long playlistId);

    void insertAll(List<ChaineTVEntity> elements);

    int countBySource(long sourceId, long playlistId);

    void deleteByIds(List<Integer> ids, long sourceId, long groupId);

    ArrayList<ChaineTVEntity> listFavorites(long group, long playlistId);

    ArrayList<ChaineTVEntity> listByGroup(long group, long playlistId);

    ChaineTVEntity findByIdAndUrl(long id, long groupIndex, String url);

    int getCount();

    void insert(ChaineTVEntity chaineTV);

    void updateOrder(int from, int to, long group, long playlistId);

    ArrayList<ChaineTVEntity> listRecent(long epochStart, long sourceId);

    ArrayList<ChaineTVEntity> listByPlaylist(long playlistId);

    void updateVisibility(long id, long sourceId, long groupId, boolean hidden);

    ArrayList<ChaineTVEntity> searchPage(String query, long groupIndex, int limit, long offset);

    ArrayList<ChaineTVEntity> listAddedBetween(long epochStart, long sourceId);

    ChaineTVEntity findFirstByName(long sourceId, long groupIndex, String name);

    void update(ChaineTVEntity chaineTV);

    ArrayList<ChaineTVEntity> listByCategory(long group);

    ArrayList<ChaineTVEntity> searchRanked(String query, long groupOffset, int limit, long offset);

    int countInGroup(long groupId, long sourceId, long playlistId);

    void deleteByName(String name, long sourceId, int type, long groupIndex);

    void deleteOlder(long epochStart, long sourceId, long groupIndex);

    ArrayList<ChaineTVEntity> listByNameFilter(String name);

    ArrayList<ChaineTVEntity> searchByName(String query, long sourceId, int limit, long offset);

    ChaineTVEntity findByName(String name);

    void deleteRange(long timeThreshold, long now, long playlistId);

    ChaineTVEntity findByUrl(long sourceId, long groupIndex, String url);
}
