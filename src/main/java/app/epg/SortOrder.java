/*
 * Three sort choices: none, or alphabetical ascending or descending.
 */
package app.epg;

public enum SortOrder {
        NONE, ALPHA_ASC, ALPHA_DESC}
