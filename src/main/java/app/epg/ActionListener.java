/*
 * Two-callback contract for a choice that is cancelled or confirmed.
 */
package app.epg;

public interface ActionListener {
    void onCancel();

    void onConfirm();
}
