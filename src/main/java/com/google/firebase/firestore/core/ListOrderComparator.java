package com.google.firebase.firestore.core;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.ChannelItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

/**
 * The app's list orders, chosen by kind: channels by name with a collator (2), watched films and
 * series most recent first (3), groups by their order then name (4).
 */
public final class ListOrderComparator<T> implements Comparator<T> {
    public final Object a;
    public final int kind;

    public ListOrderComparator(Object a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public int compare(T first, T second) {
        switch (kind) {
            case 2:
                return ((Collator) a).compare(((ChannelItem) first).name, ((ChannelItem) second).name);
            case 3: {
                // Content without a watch date goes last.
                Map<String, Long> watchedAt = (Map<String, Long>) a;
                Long firstTime = watchedAt.get(contentId(first));
                Long secondTime = watchedAt.get(contentId(second));
                return Long.compare(secondTime != null ? secondTime : 0L, firstTime != null ? firstTime : 0L);
            }
            default: {
                GroupEntity group = (GroupEntity) first;
                GroupEntity otherGroup = (GroupEntity) second;
                int byOrder = Integer.compare(group.getOrder(), otherGroup.getOrder());
                return byOrder != 0 ? byOrder : String.CASE_INSENSITIVE_ORDER.compare(name(group), name(otherGroup));
            }
        }
    }

    private static String contentId(Object item) {
        if (item instanceof FilmEntity) {
            return String.valueOf(((FilmEntity) item).streamId);
        }
        if (item instanceof SerieEntity) {
            return String.valueOf(((SerieEntity) item).seriesId);
        }
        return null;
    }

    /** The shown name of a group: its custom name, else its original one. */
    private static String name(GroupEntity group) {
        String name = group.customName != null ? group.customName : group.originalName;
        return name != null ? name : "";
    }
}
