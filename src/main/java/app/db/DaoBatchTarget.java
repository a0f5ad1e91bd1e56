package app.db;

/**
 * Where a batch of imported rows goes: the DAO and which kind of rows it takes (9 channels,
 * 10 series, 11 episodes, 12 films).
 */
public final class DaoBatchTarget {
    public final Object dao;
    public final int kind;

    public DaoBatchTarget(Object dao, int kind) {
        this.dao = dao;
        this.kind = kind;
    }
}
