package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ParentalCodeEntity;

/**
 * Every method is keyed by user id alone, and getParentalCode returns a single entity.
 */
public interface ParentalCodeDao {

    ParentalCodeEntity getParentalCode(long userId);

    void upsertParentalCode(ParentalCodeEntity entity);

    void setPinCode(long userId, String pinCode);

    void incrementFailedAttempts(long userId);

    void resetFailedAttempts(long userId);
}
