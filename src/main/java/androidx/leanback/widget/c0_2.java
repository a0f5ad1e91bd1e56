package androidx.leanback.widget;

/**
 * A cloud-sync status record (a status, b message, c status map, e session id) or, in the data
 * layer's query helper, the holder of the database in a.
 */
public final class c0_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
}
