/*
 * Callback that receives the position of the item chosen in a list.
 */
package app.ui;

public interface OnItemSelectedListener {

    void onItemSelected(int position);


}
