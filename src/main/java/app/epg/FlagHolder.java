/*
 * Holds one boolean, set once at construction.
 */
package app.epg;

public final class FlagHolder {
    public final boolean flag;
    public FlagHolder(boolean flag) { this.flag = flag; }
}
