package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ParentalCodeEntity;

/**
 * Every method is keyed by user id alone, and getCode returns a single entity.
 */
public interface ParentalCodeDao {

    ParentalCodeEntity getCode(long userId);

    void saveCode(ParentalCodeEntity parentalCode);

    void deleteCodeForUser(long userId);

    void resetCode(long userId);

    void updateCode(long userId, String newPassword);
}
