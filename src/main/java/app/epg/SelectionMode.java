/*
 * Single-value enum with SELECTION as its only constant.
 */
package app.epg;

public enum SelectionMode {
    SELECTION;

    SelectionMode() {
    }
}
