/*
 * Orders FilmEntity and SerieEntity items for the films screen by a sort key (nom, date_sortie,
 * note, date_ajout or type) and a direction. The type key only applies while the activity shows
 * its favorites group. Mixed film/series pairs are ordered only in favorites or in the
 * watch-history category, read from activity.currentCategory. Missing release and added dates go
 * last whatever the direction, while names and ratings just flip sign when descending. Any pair
 * not covered compares as equal.
 */
package app.epg;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Comparator;

/**
 * Comparator for film/series sorting.
 */
public final class FilmSortComparator implements Comparator {

    /**
     * The activity supplies isFavoritesGroup, currentCategory and its localized strings, and they
     * are read again on every compare call.
     */
    public final FilmsActivity activity;
    public final String sortKey;
    public final boolean ascending;

    public FilmSortComparator(FilmsActivity activity, String sortKey, boolean ascending) {
        this.activity = activity;
        this.sortKey = sortKey;
        this.ascending = ascending;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // 1. Type sort in the favorites group: films before series when ascending
        if (sortKey.equals("type") && activity.isFavoritesGroup) {
            // Films are recognized by instanceof, and anything else in this branch is cast to
            // SerieEntity below. The list must therefore hold only these two types.
            boolean isObj1Movie = obj1 instanceof FilmEntity;
            boolean isObj2Movie = obj2 instanceof FilmEntity;

            // With ascending true, a film against a series returns -1, so films come first.
            // Descending reverses this and puts series first.
            if (isObj1Movie && !isObj2Movie) return ascending ? -1 : 1;
            if (!isObj1Movie && isObj2Movie) return ascending ? 1 : -1;
            if (isObj1Movie && isObj2Movie) {
                String n1 = ((FilmEntity) obj1).name;
                String n2 = ((FilmEntity) obj2).name;
                return ascending ? n1.compareToIgnoreCase(n2) : n2.compareToIgnoreCase(n1);
            }
            // Reached only when neither item is a film, so both are series and are ordered by
            // title, ignoring case.
            String s1 = ((SerieEntity) obj1).title;
            String s2 = ((SerieEntity) obj2).title;
            return ascending ? s1.compareToIgnoreCase(s2) : s2.compareToIgnoreCase(s1);
        }

        // 2. Sort criteria - uniform handling for Movie and Serie
        if (obj1 instanceof SerieEntity && obj2 instanceof SerieEntity) {
            // Both are series
            SerieEntity s1 = (SerieEntity) obj1;
            SerieEntity s2 = (SerieEntity) obj2;

            // An unknown sortKey matches no case and falls through to the final return 0, which
            // leaves such pairs equal.
            switch (sortKey) {
                case "nom":
                    int nameCompare = s1.title.compareToIgnoreCase(s2.title);
                    return ascending ? nameCompare : -nameCompare;
                case "date_sortie":
                    long date1 = app.util.DateUtils.parseDateFlexible(s1.getDateSortie());
                    long date2 = app.util.DateUtils.parseDateFlexible(s2.getDateSortie());

                    // parseDateFlexible yields 0 for a date it can't read, and 0 counts as
                    // missing. The missing checks run before the direction is applied. With
                    // ascending false, date1 = 0 and date2 = 5 still returns 1, so the undated
                    // item stays last.
                    boolean missing1 = (date1 == 0);
                    boolean missing2 = (date2 == 0);

                    if (missing1 && missing2) return 0;
                    if (missing1 && !missing2) return 1; // Missing date always at the end
                    if (!missing1 && missing2) return -1;

                    int dateCompare = Long.compare(date1, date2);
                    return ascending ? dateCompare : -dateCompare;
                case "note":
                    // Ratings come from FilmsActivity.parseRating and are compared with
                    // Float.compare. There is no missing-value rule, so whatever parseRating
                    // returns for an empty note sorts like any other value.
                    float rating1 = FilmsActivity.parseRating(s1.getNote());
                    float rating2 = FilmsActivity.parseRating(s2.getNote());
                    int ratingCompare = Float.compare(rating1, rating2);
                    return ascending ? ratingCompare : -ratingCompare;
                case "date_ajout":
                    // The added date (dateAjout) is compared as a number, and 0 or negative means missing.
                    long year1 = s1.getDateAjout();
                    long year2 = s2.getDateAjout();

                    // Missing values (<= 0) always sort last
                    boolean nullYear1 = (year1 <= 0);
                    boolean nullYear2 = (year2 <= 0);

                    if (nullYear1 && nullYear2) return 0;
                    if (nullYear1) return 1;
                    if (nullYear2) return -1;

                    // Both values are positive here. For example, 300 against 200 gives 1
                    // ascending and -1 descending.
                    int yearCompare = Long.compare(year1, year2);
                    return ascending ? yearCompare : -yearCompare;
            }

        } else if (obj1 instanceof FilmEntity && obj2 instanceof FilmEntity) {
            // Both are movies
            FilmEntity f1 = (FilmEntity) obj1;
            FilmEntity f2 = (FilmEntity) obj2;

            // Same four keys and missing-value rules as the series branch, reading name instead of
            // title.
            switch (sortKey) {
                case "nom":
                    int nameCompare = f1.name.compareToIgnoreCase(f2.name);
                    return ascending ? nameCompare : -nameCompare;
                case "date_sortie":
                    // Parse dates properly for correct chronological comparison
                    long date1 = app.util.DateUtils.parseDateFlexible(f1.getDateSortie());
                    long date2 = app.util.DateUtils.parseDateFlexible(f2.getDateSortie());

                    boolean missing1 = (date1 == 0);
                    boolean missing2 = (date2 == 0);

                    if (missing1 && missing2) return 0;
                    if (missing1 && !missing2) return 1; // Missing date always at the end
                    if (!missing1 && missing2) return -1;

                    int dateCompare = Long.compare(date1, date2);
                    return ascending ? dateCompare : -dateCompare;
                case "note":
                    float rating1 = FilmsActivity.parseRating(f1.getNote());
                    float rating2 = FilmsActivity.parseRating(f2.getNote());
                    int ratingCompare = Float.compare(rating1, rating2);
                    return ascending ? ratingCompare : -ratingCompare;
                case "date_ajout":
                    long year1 = f1.getDateAjout();
                    long year2 = f2.getDateAjout();

                    // Missing values (<= 0) always sort last
                    boolean nullYear1 = (year1 <= 0);
                    boolean nullYear2 = (year2 <= 0);

                    if (nullYear1 && nullYear2) return 0;
                    if (nullYear1) return 1;
                    if (nullYear2) return -1;

                    int yearCompare = Long.compare(year1, year2);
                    return ascending ? yearCompare : -yearCompare;
            }
        } else {
            // Mixed types (Films and Series mixed together for sorting)
            // Outside the favorites group, mixed lists are only sorted in the watch history
            if (activity.isFavoritesGroup
                    || (activity.currentCategory != null && activity.currentCategory.equals(activity.getString(R.string.text_historique_de_lecture)))) {
                // Extract values for mixed sorting - can be either FilmEntity or SerieEntity
                String name1, name2;
                float rating1, rating2;
                long date_res_added1, date_res_added2; // "date added" values
                long date_release1, date_release2;

                // Each side is read into the same set of locals whatever its type, so the one
                // switch below can compare a film with a series.
                if (obj1 instanceof FilmEntity) {
                    FilmEntity f1 = (FilmEntity) obj1;
                    name1 = f1.name;
                    rating1 = FilmsActivity.parseRating(f1.getNote());
                    date_res_added1 = f1.getDateAjout();
                    date_release1 = app.util.DateUtils.parseDateFlexible(f1.getDateSortie());
                } else {
                    SerieEntity s1 = (SerieEntity) obj1;
                    name1 = s1.title;
                    rating1 = FilmsActivity.parseRating(s1.getNote());
                    date_res_added1 = s1.getDateAjout();
                    date_release1 = app.util.DateUtils.parseDateFlexible(s1.getDateSortie());
                }

                if (obj2 instanceof FilmEntity) {
                    FilmEntity f2 = (FilmEntity) obj2;
                    name2 = f2.name;
                    rating2 = FilmsActivity.parseRating(f2.getNote());
                    date_res_added2 = f2.getDateAjout();
                    date_release2 = app.util.DateUtils.parseDateFlexible(f2.getDateSortie());
                } else {
                    SerieEntity s2 = (SerieEntity) obj2;
                    name2 = s2.title;
                    rating2 = FilmsActivity.parseRating(s2.getNote());
                    date_res_added2 = s2.getDateAjout();
                    date_release2 = app.util.DateUtils.parseDateFlexible(s2.getDateSortie());
                }

                // The type key has no case here. In the favorites group it was already handled at
                // the top, and in the history category it falls through to return 0.
                switch (sortKey) {
                    case "nom":
                        int nameCompare = name1.compareToIgnoreCase(name2);
                        return ascending ? nameCompare : -nameCompare;
                    case "date_sortie":
                        // date_release1/2 are already parsed longs; 0 counts as missing and sorts last
                        if (date_release1 == 0 && date_release2 == 0) return 0;
                        if (date_release1 == 0) return 1;
                        if (date_release2 == 0) return -1;
                        int dateCompare = Long.compare(date_release1, date_release2);
                        return ascending ? dateCompare : -dateCompare;
                    case "note":
                        int ratingCompare = Float.compare(rating1, rating2);
                        return ascending ? ratingCompare : -ratingCompare;
                    case "date_ajout":
                        // Missing values (<= 0) always sort last
                        boolean nullYear1 = (date_res_added1 <= 0);
                        boolean nullYear2 = (date_res_added2 <= 0);

                        if (nullYear1 && nullYear2) return 0;
                        if (nullYear1) return 1;
                        if (nullYear2) return -1;

                        // The added dates (dateAjout) are longs. Missing values (0 or less) were already
                        // sent last above.
                        int yearCompare = Long.compare(date_res_added1, date_res_added2);
                        return ascending ? yearCompare : -yearCompare;
                }
            }
        }
        // Reached for unknown keys, for the type key outside favorites, and for mixed pairs
        // outside favorites and history. Returning 0 leaves their relative order to the caller's
        // sort.
        return 0;
    }
}
