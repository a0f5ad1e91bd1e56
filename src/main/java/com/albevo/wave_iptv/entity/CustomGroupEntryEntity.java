package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * One item a user put in a custom group (custom_group_entries), with its place in that group.
 */
public class CustomGroupEntryEntity {
    public long id;
    public long groupId;
    public String contentType;
    public long contentId;
    public long playlistId;
    public long userId;
    public Date addedAt;
    public int position;
}
