package app.epg;

/**
 * Equality and hash use id alone, so results sharing an id collapse in sets and maps even when
 * other fields differ.
 */
public final class SearchResult {
    public String id;
    public String title;
    public String subtitle;
    public String description;
    public String type;
    public Object data;
    /** The result's image (poster, cover or logo); the row falls back to a type icon without it. */
    public String imageUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchResult that = (SearchResult) o;
        // Two results with null ids are equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
