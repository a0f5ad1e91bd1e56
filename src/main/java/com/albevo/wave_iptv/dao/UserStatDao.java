package com.albevo.wave_iptv.dao;

/**
 * DAO of the user_stats table. The app reads and writes nothing through it yet; the database only
 * declares it.
 */
public interface UserStatDao {
}
