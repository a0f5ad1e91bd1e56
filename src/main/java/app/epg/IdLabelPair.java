package app.epg;

// Petite structure de données interne
public final class IdLabelPair {
    /**
     * Immutable pair: an integer id with its display label.
     */
    public final int id;
    public final String label;
    public IdLabelPair(int idArg, String textArg) { this.id = idArg; this.label = textArg; }
}
