package app.epg;

/**
 * A content category that the EPG side menu preloads before it opens the films or series screen
 * (MenuClickListener): the playlist it belongs to, its shown label, its content type and the id of
 * the group it stands for.
 */
public final class Category2 {
    public final long playlistId;
    public final String label;
    public final String type;
    public final long id;

    public Category2(long playlistId, String label, String type, long id) {
        this.playlistId = playlistId;
        this.label = label;
        this.type = type;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
