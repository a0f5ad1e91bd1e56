/*
 * Single-method callback that is handed an int index by its caller.
 */
package app.epg;

public interface IndexListener {

    void onIndexChanged(int i);
}
