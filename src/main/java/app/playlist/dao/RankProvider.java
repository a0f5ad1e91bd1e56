package app.playlist.dao;

/**
 * Gives each item the rank that sorts it (lower first); ComparatorWrapper's default mode compares by it.
 */
public interface RankProvider {
    int rankOf(Object item);
}
