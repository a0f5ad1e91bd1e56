/*
 * Holds one reminder a user sets for a piece of content, identified by content type and string id.
 * It carries a title, a note, a scheduled time as a ThreeTenBP LocalDateTime, and recurring and
 * active flags, and ReminderDao saves it.
 */
package com.albevo.wave_iptv.entity;

import org.threeten.bp.LocalDateTime;

public class ReminderEntity {
    /**
     * Left at 0 by both constructors, so it changes only through setId or a direct field write.
     */
    public long id;
    public long userId;
    public String contentId;
    public String contentType;
    public String title;
    /**
     * Its type is LocalDateTime, not java.util.Date like the timestamps in the other entities.
     */
    public LocalDateTime scheduledAt;
    public String note;
    public boolean isRecurring;
    public boolean isActive;

    /**
     * Leaves every field at its default: ids 0, strings and scheduledAt null, both flags false.
     */
    public ReminderEntity() {
    }

    /**
     * contentType comes before contentId here, and both are Strings, so swapping them still
     * compiles. isRecurring is always false after this constructor; call setRecurring to change
     * it.
     */
    public ReminderEntity(long userId, String contentType, String contentId, String title, LocalDateTime scheduledAt, String note, boolean isActive) {
        this.userId = userId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.title = title;
        this.scheduledAt = scheduledAt;
        this.note = note;
        this.isActive = isActive;
        this.isRecurring = false;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public LocalDateTime getScheduledAt() {
        return scheduledAt;
    }

    public String getTitle() {
        return title;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isRecurring() {
        return isRecurring;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRecurring(boolean recurring) {
        isRecurring = recurring;
    }

    public void setScheduledAt(LocalDateTime scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
