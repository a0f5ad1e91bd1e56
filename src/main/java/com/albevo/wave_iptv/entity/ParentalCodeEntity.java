/*
 * Holds one user's parental PIN, an active flag and a failed-attempt count; lastUpdated has no
 * setter and is written through its public field.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * The parental PIN of one user, stored as a hash, with its failed attempts.
 */
public class ParentalCodeEntity {
    public long userId;
    public String pinCode;
    public boolean isActive;
    public int failedAttempts;
    public Date lastUpdated;

    public String getPinCode() {
        return pinCode;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    /**
     * Replaces the count rather than adding to it, so the caller computes the next value.
     */
    public void setFailedAttempts(int failedAttempts) {
        this.failedAttempts = failedAttempts;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
