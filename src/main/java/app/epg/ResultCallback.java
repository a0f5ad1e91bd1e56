/*
 * Callback interface that receives one SelectionItem through onResult.
 */
package app.epg;

public interface ResultCallback {
    void onResult(SelectionItem item);
}
