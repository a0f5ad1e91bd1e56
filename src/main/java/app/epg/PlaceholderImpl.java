package app.epg;

/**
 * Implémentation vide de {@link EmptyMarker}.
 */
public final class PlaceholderImpl implements EmptyMarker {
}
