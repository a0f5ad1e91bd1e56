package programs

/**
 * The listener that the guide list's adapter (app.epg.EpgAdapter mode 0) hands to each row's
 * programme adapter (`ProgramAdapter.listener`) for the actions on a programme. No caller calls a
 * member of it yet.
 */
interface ProgramActionListener
