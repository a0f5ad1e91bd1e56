/*
 * Abstract source of a single int count that subclasses supply.
 */
package app.epg;

public abstract class CountProvider {
    public abstract int getCount();
}
