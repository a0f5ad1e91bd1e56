/*
 * Declares one delete operation, keyed by user id alone.
 */
package com.albevo.wave_iptv.dao;

public interface ContinueWatchingDao {

    void deleteByUser(long userId);
}
