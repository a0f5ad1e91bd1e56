/*
 * Callback contract with one method that receives a selected position as an int.
 */
package app.epg;

public interface SelectionListener {
    void onSelected(int position);
}
