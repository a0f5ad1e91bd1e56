package app.util;

/**
 * Where a programme stands against the current time.
 */
public enum ProgramStatus {
    PAST,
    CURRENT,
    FUTURE,
    UNKNOWN
}
