/*
 * Declares a single operation that saves one ReminderEntity.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ReminderEntity;

public interface ReminderDao {

    void saveReminder(ReminderEntity reminder);
}
