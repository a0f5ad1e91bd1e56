package com.albevo.wave_iptv;

import app.epg.ChannelRecord;
import app.epg.GroupCountRow;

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

    /*
     * The members below are what callers ask of the DAO beyond the generated queries. They are
     * built on those queries, so ChannelDaoImpl needs no new SQL; it may override them with a
     * direct statement.
     */

    /** The channel with that tvg id in the user's playlist (the first in the playlist's order), or null. */
    default ChaineTVEntity getChannelByTvgId(long userId, long playlistId, String tvgId) {
        if (tvgId == null) {
            return null;
        }
        for (ChaineTVEntity channel : getChannels(userId, playlistId)) {
            if (tvgId.equals(channel.tvgId)) {
                return channel;
            }
        }
        return null;
    }

    /** Every stored channel of the user and playlist (listByPlaylist's order). */
    default ArrayList<ChaineTVEntity> getChannels(long userId, long playlistId) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        for (ChaineTVEntity channel : listByPlaylist(playlistId)) {
            if (channel.epochStart == userId) {
                result.add(channel);
            }
        }
        return result;
    }

    /** The stored channel stream ids of the user and playlist, as strings (compared with those of a sync run). */
    default ArrayList<String> getChannelIds(long userId, long playlistId) {
        ArrayList<String> ids = new ArrayList<>();
        for (ChaineTVEntity channel : getChannels(userId, playlistId)) {
            ids.add(String.valueOf(channel.id));
        }
        return ids;
    }

    /**
     * Deletes the user's channels of the playlist whose stream id is in ids (the channels a sync no
     * longer sees), through deleteByIds ("... id IN (...) AND playlistId = ? AND userId = ?") in
     * chunks of 900. Ids that are not numbers match no row and are skipped.
     */
    default void deleteByChannelIds(long userId, long playlistId, List<String> ids) {
        ArrayList<Integer> numeric = new ArrayList<>();
        for (String id : ids) {
            try {
                numeric.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException | NullPointerException ignored) {
                // not a stream id
            }
        }
        deleteInChunks(playlistId, userId, numeric);
    }

    /** The playlist's distinct non-empty tvg ids (for the EPG), in first-seen order. */
    default List<String> getTvgIds(long playlistId) {
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
        for (ChaineTVEntity channel : listByPlaylist(playlistId)) {
            if (channel.tvgId != null && !channel.tvgId.isEmpty()) {
                ids.add(channel.tvgId);
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * The number of visible channels of each group of the playlist ("SELECT groupId, COUNT(*) FROM
     * chaines_tv WHERE playlistId = ? AND isHidden = 0 GROUP BY groupId"), groups in first-seen order.
     */
    default ArrayList<GroupCountRow> getLiveGroupCountsForPlaylist(long playlistId) {
        java.util.LinkedHashMap<Long, GroupCountRow> rows = new java.util.LinkedHashMap<>();
        for (ChaineTVEntity channel : listByPlaylist(playlistId)) {
            if (channel.hidden) {
                continue;
            }
            GroupCountRow row = rows.get(channel.sourceId);
            if (row == null) {
                row = new GroupCountRow();
                row.groupId = channel.sourceId;
                rows.put(channel.sourceId, row);
            }
            row.count++;
        }
        return new ArrayList<>(rows.values());
    }

    /** At most limit channels of the playlist with that tvg id (the same channel in several qualities). */
    default ArrayList<ChaineTVEntity> findChannelsByTvgId(int limit, String tvgId, long playlistId) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        for (ChaineTVEntity channel : listByPlaylist(playlistId)) {
            if (result.size() >= limit) {
                break;
            }
            if (tvgId != null && tvgId.equals(channel.tvgId)) {
                result.add(channel);
            }
        }
        return result;
    }

    /** The user's channel of the playlist whose stream URL is streamUrl, or null. */
    default ChaineTVEntity findByNameAndKey(long userId, long playlistId, String streamUrl) {
        if (streamUrl == null) {
            return null;
        }
        for (ChaineTVEntity channel : getChannels(userId, playlistId)) {
            if (streamUrl.equals(channel.logo)) {
                return channel;
            }
        }
        return null;
    }

    /** Stores the user's own name of his channel with that id in the playlist; null stores none. */
    void updateCustomName(String name, long userId, int id, long playlistId);

    /** The user's channel of the playlist with that stream id (findFirstById, keys in the caller's order), or null. */
    default ChaineTVEntity getChannelById(int id, long userId, long playlistId) {
        return findFirstById(id, playlistId, userId);
    }

    /** The user's channel of the playlist with that tvg id (getChannelByTvgId), or null. */
    default ChaineTVEntity getChannelByKey(long userId, long playlistId, String key) {
        return getChannelByTvgId(userId, playlistId, key);
    }

    /** SELECT * FROM chaines_tv WHERE id = ? LIMIT 1: the stream id in any playlist, or null. */
    ChaineTVEntity findChannelById(int id);

    /** The channel with that stream id given as text (findChannelById), or null when none or not a number. */
    default ChaineTVEntity getById(String id) {
        try {
            return id == null ? null : findChannelById(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The channel whose tvg id is the programme's EPG channel id (findByTvgId), or null. */
    default ChaineTVEntity findByEpgId(String epgId) {
        return epgId == null ? null : findByTvgId(epgId);
    }

    /** The channel whose stream URL ends in streamId (its last path segment without extension), or null. */
    ChaineTVEntity findByStreamId(String streamId);

    /** SELECT * FROM chaines_tv WHERE groupe = ?: the channels of a group by its name, any playlist, in display order. */
    ArrayList<ChaineTVEntity> getChannelsByGroup(String groupName);

    /** The number of channels of the user's playlist that are not hidden. */
    int getVisibleChannelCount(long userId, long playlistId);

    /** Puts each channel of the user's group back at its playlist position: displayOrder = originalOrder. */
    void resetPositions(long userId, long playlistId, long groupId);

    /** Drops the user's own names of the group's channels (customName = '', as stored for no name). */
    void resetCustomNames(long userId, long playlistId, long groupId);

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
