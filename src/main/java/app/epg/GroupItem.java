package app.epg;

/**
 * Une ligne de la liste des groupes (GroupListFragment): ordre du groupe, nombre d'éléments
 * (-1 quand il est inconnu), id du groupe et nom affiché.
 */
public final class GroupItem {
    public final int group;
    public final int rank;
    public final long id;
    public String label;

    public GroupItem(int group, int rank, long id, String label) {
        this.group = group;
        this.rank = rank;
        this.id = id;
        this.label = label;
    }
}
