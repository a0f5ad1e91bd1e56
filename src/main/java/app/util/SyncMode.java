/*
 * NONE marks the free slot in ModeStore; AUTO and MANUAL are the modes a sync can claim.
 */
package app.util;

public enum SyncMode { NONE, AUTO, MANUAL }
