package com.albevo.wave_iptv;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels are passed as long ids, while times and days are passed as strings. The strings must be
 * in the same form the stored rows use.
 */
public interface EPGDao {
        EPGEntity findProgram(long channelName, String startTime, String stopTime);


        void deleteProgramsForChannel(long channelName, String date);

        ArrayList<EPGEntity> getProgramsForChannel(long liveStreamId);

        /**
         * One channel's programmes (by tvg id) in a playlist, by start time: getEPGForChannelBatch over
         * the widest window (every programme that has a start and a stop).
         */
        default ArrayList<EPGEntity> getProgramsForChannel(long playlistId, String tvgId) {
            return getEPGForChannelBatch(playlistId, java.util.Collections.singletonList(tvgId), "00000000000000", "99999999999999");
        }

        ArrayList<EPGEntity> getProgramsByChannelAndDay(long liveStreamId, String date);

        ArrayList<EPGEntity> getProgramsAfter(int channelId, String startTime, long categoryId);

        int countProgramsForChannel(long liveStreamId);



        ArrayList<EPGEntity> searchProgramsByDate(long liveStreamId, String searchedValue, String channelDay, String secondChannelDay);

        ArrayList<EPGEntity> searchProgramsByDateFromTime(long liveStreamId, String searchedValue, String channelDay, String secondChannelDay);

        ArrayList<EPGEntity> getProgramsFrom(int channelId, String startTime, long categoryId);

        ArrayList<EPGEntity> getProgramsUntil(int listItem, String stopTime, long stopTimeUntil);

        EPGEntity findCurrentProgram(long id, String channelId, String startOfDayStr);

        int countPrograms(long categoryId);

        ArrayList<EPGEntity> getProgramsForChannels(long liveStreamIds, ArrayList<Integer> idsString, String channelDay);

        ArrayList<EPGEntity> searchProgramsInChannels(long categoryIds, List<Integer> searchedValue, String channelDay, String channelDays);

        Cursor getProgramCursor(String startOfDayStr, String endOfDayStr, long id, long channelId);

        /**
         * Unlike the string-based queries above, this range takes its bounds as long values.
         */
        ArrayList<EPGEntity> getProgramsInRange(long startTime, long endTime);

        /**
         * The programmes of several channels of one playlist between two times, in one query.
         */
        ArrayList<EPGEntity> getEPGForChannelBatch(long playlistId, List<String> channels, String startTime, String endTime);

        /**
         * Deletes the programmes that ended before the given time and returns how many went.
         */
        int deleteProgramsBefore(long before);

        /**
         * The programmes of the given channels of a playlist that are airing at the given time.
         */
        ArrayList<EPGEntity> getCurrentPrograms(long playlistId, List<String> channels, String time);

        /**
         * The guide window between two times for the selected channels, at most limitPerChannel
         * programmes each.
         */
        ArrayList<EPGEntity> fetchWindow(String startTimeStr, String endTimeStr, List<String> selectedTvgIds, int limitPerChannel);

        /** Programme search of a playlist: "SELECT * FROM epg WHERE playlistId = ? AND title LIKE ? LIMIT ?" (pattern holds the % signs). */
        ArrayList<EPGEntity> searchByTitle(int limit, String pattern, long playlistId);

        /** A programme by its id: "SELECT * FROM epg WHERE playlistId = ? AND CAST(id AS TEXT) LIKE ? LIMIT ?" (pattern holds the % signs). */
        ArrayList<EPGEntity> searchPrograms(int limit, String idPattern, long playlistId);

        /**
         * The programmes of the channels of a group of the playlist (epg.channel is the channel's tvg
         * id); with a categoryId, only those of the channel with that id. By channel, then start.
         */
        List<EPGEntity> getPrograms(Integer categoryId, long playlistId, long groupId);

        /** The programmes of a playlist airing at that time (epoch seconds, compared in UTC as getProgramsInRange does). */
        List<EPGEntity> searchAt(long playlistId, long epochSeconds);

        /** "SELECT * FROM epg WHERE playlistId = ? AND description LIKE ? LIMIT ?". */
        ArrayList<EPGEntity> searchByDescription(int limit, String pattern, long playlistId);

        /** "SELECT * FROM epg WHERE playlistId = ? AND (title LIKE ? OR description LIKE ?) LIMIT ?" (pattern bound twice). */
        ArrayList<EPGEntity> searchAll(int limit, String pattern, long playlistId);

}
