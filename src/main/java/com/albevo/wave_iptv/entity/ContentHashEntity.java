package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * The hash last computed for one item of a playlist (content_hashes), so an update can skip the
 * items that did not change.
 */
public class ContentHashEntity {
    public String contentType;
    public int contentId;
    public long userId;
    public long playlistId;
    public String hash;
    public Date lastChecked;
}
