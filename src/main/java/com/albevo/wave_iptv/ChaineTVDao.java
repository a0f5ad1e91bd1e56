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

    ChaineTVEntity findFirstById(int id, long sourceId, long groupId);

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
