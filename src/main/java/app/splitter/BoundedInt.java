/*
 * Subclass of Factory that only passes its integer position to the superclass constructor.
 */
package app.splitter;

import app.common.Factory;

public final class BoundedInt extends Factory {
    public BoundedInt(int position) {
        super(position);
    }
}
