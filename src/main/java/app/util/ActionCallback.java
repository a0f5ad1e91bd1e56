/*
 * Single-method callback that runs an action with no arguments and no result.
 */
package app.util;

public interface ActionCallback {
    void execute();
}
