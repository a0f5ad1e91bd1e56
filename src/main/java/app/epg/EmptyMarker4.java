/*
 * A CountProvider that always reports zero items. All instances are equal and share one fixed hash
 * code.
 */
package app.epg;

public final class EmptyMarker4 extends CountProvider {
    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof EmptyMarker4;
    }

    @Override
    public final int hashCode() {
        return 625505653;
    }
}
