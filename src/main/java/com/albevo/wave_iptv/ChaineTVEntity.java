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
     * The row of the chaines_tv table, as the DAOs read and write it. Its columns nom, logoUrl, groupe,
     * isHidden and isFavorite are the fields name, tvgName, group, hidden and favorite above, read and
     * written under the column names through the accessors below.
     */
    public long userId;
    public long playlistId;
    public Long groupId;
    public String urlStream;
    public long dateAjout;
    public int tvArchive;
    public Integer tvArchiveDuration;
    public String categoryId;
    public Integer displayOrder;
    public Integer originalOrder;
    public String customName;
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

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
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
        return tvArchive > 0;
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
}
