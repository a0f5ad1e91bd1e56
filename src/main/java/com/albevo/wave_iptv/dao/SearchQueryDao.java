package com.albevo.wave_iptv.dao;

/**
 * DAO of the search_queries table (one row per search of a user). clearForUser deletes the user's rows
 * when the watch history is cleared.
 */
public interface SearchQueryDao {

    /** Deletes all the user's search rows. */
    void clearForUser(long userId);
}
