package com.albevo.wave_iptv.dao;

/**
 * DAO of the search_queries table. The app reads and writes nothing through it yet; the database only
 * declares it.
 */
public interface SearchQueryDao {
}
