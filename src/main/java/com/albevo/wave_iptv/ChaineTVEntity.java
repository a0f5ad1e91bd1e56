package com.albevo.wave_iptv;

import app.util.IptvUtils;

import java.io.Serializable;

public class ChaineTVEntity implements Serializable {

    public int     id;
    public String  name            = "";
    public String  logo            = "";
    public String  tvgName         = "";
    public String  tvgId           = "";
    public int     number;
    public int     type            = 0;
    /**
     * Nullable; getOrder maps null to 0.
     */
    public Integer order           = 0;
    public String  title           = "";
    public Integer position        = -1;

    public Integer groupIndex      = -1;
    public String  customGroup     = "";
    public String  group           = "Autres";
    public boolean hidden          = false;

    public long epochEnd;
    public long epochStart;
    public Long sourceId;
    public boolean favorite;
    public int sortOrder;
    public int status;

    /**
     * The row of the chaines_tv table is held in the fields above, as the first commit's channel
     * writers fill them (UpdateService.parseChannel, PlaylistLoadTask2): userId = epochStart,
     * playlistId = epochEnd, groupId = sourceId, urlStream = logo (the stream URL), nom = name,
     * logoUrl = tvgName (the icon), tv_archive = type, tvArchiveDuration = order, category_id =
     * title, dateAjout = position (seconds; the column in milliseconds), originalOrder = groupIndex,
     * customName = customGroup, groupe = group, isHidden = hidden, isFavorite = favorite. The
     * accessors below give them under the column names. displayOrder, idGroupe and groupOrder have
     * no field above.
     */
    public Integer displayOrder;
    public int idGroupe;
    public int groupOrder;

    /** The nom column: the channel name. */
    public String getNom() {
        return name;
    }

    public void setNom(String nom) {
        this.name = nom;
    }

    /** The logoUrl column: the channel logo, held in tvgName. */
    public String getLogoUrl() {
        return tvgName;
    }

    public void setLogoUrl(String logoUrl) {
        this.tvgName = logoUrl;
    }

    /** The groupe column: the group title. */
    public String getGroupe() {
        return group;
    }

    public void setGroupe(String groupe) {
        this.group = groupe;
    }

    /** The isHidden column. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** The isFavorite column. */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }


    public String getCustomGroup() {
        if (customGroup == null) customGroup = "";
        return customGroup;
    }

    public void setCustomGroup(String customGroup) {
        // Only the custom group is trimmed. The other setters keep text as given and only map null
        // to "".
        this.customGroup = (customGroup == null) ? "" : customGroup.trim();
    }

    /**
     * Returns the custom group when one is set, otherwise name.
     */
    public String getDisplayName() {
        String custom = getCustomGroup();
        return custom.isEmpty() ? name : custom;
    }

    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
    }

    public void setTvgName(String tvgName) {
        this.tvgName = (tvgName == null) ? "" : tvgName;
    }

    public void setTvgId(String tvgId) {
        // tvgId is stored in normalized form, and a null result becomes "".
        String normalized = IptvUtils.normalizeTvgId(tvgId);
        this.tvgId = (normalized == null) ? "" : normalized;
    }

    public Integer getOrder() {
        return order != null ? order : 0;
    }

    /** Whether the provider keeps an archive of the channel (tv_archive), so past programmes can be played. */
    public boolean hasTimeshift() {
        return type > 0;
    }

    public boolean isLive() {
        return type == 1;
    }

    @Override
    public String toString() {
        return "ChaineTVEntity{" +
                "id=" + id +
                ", nom='" + name + '\'' +
                ", groupe='" + group + '\'' +
                ", tvgId='" + tvgId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChaineTVEntity that = (ChaineTVEntity) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public long getUserId() {
        return epochStart;
    }

    public void setUserId(long userId) {
        this.epochStart = userId;
    }

    public long getPlaylistId() {
        return epochEnd;
    }

    public void setPlaylistId(long playlistId) {
        this.epochEnd = playlistId;
    }

    public Long getGroupId() {
        return sourceId;
    }

    public void setGroupId(Long groupId) {
        this.sourceId = groupId;
    }

    public String getUrlStream() {
        return logo;
    }

    public void setUrlStream(String urlStream) {
        this.logo = urlStream;
    }

    public long getDateAjout() {
        return position == null || position < 0 ? 0L : position * 1000L;
    }

    public void setDateAjout(long dateAjout) {
        this.position = (int) (dateAjout / 1000L);
    }

    public int getTvArchive() {
        return type;
    }

    public void setTvArchive(int tvArchive) {
        this.type = tvArchive;
    }

    public Integer getTvArchiveDuration() {
        return order;
    }

    public void setTvArchiveDuration(Integer tvArchiveDuration) {
        this.order = tvArchiveDuration;
    }

    public String getCategoryId() {
        return title;
    }

    public void setCategoryId(String categoryId) {
        setTitle(categoryId);
    }

    public Integer getOriginalOrder() {
        return groupIndex;
    }

    public void setOriginalOrder(Integer originalOrder) {
        this.groupIndex = originalOrder;
    }

    public String getCustomName() {
        return getCustomGroup();
    }

    public void setCustomName(String customName) {
        setCustomGroup(customName);
    }
}
