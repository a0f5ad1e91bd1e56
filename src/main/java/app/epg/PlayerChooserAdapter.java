/*
 * Holds a boolean, three int fields and a label, with no behaviour.
 */
package app.epg;

public final class PlayerChooserAdapter {
    public boolean flag;
    public int total;
    public int count;
    public int position;
    public String label;

    public PlayerChooserAdapter() {
    }
}
