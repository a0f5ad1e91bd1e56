package com.albevo.wave_iptv.fragments

/**
 * Where ProgramDetailsDialogFragment was opened from (argument "arg_opened_from_mode"). From the
 * guide grid the Watch button is always shown and plays live; from the EPG list it depends on
 * whether the programme is on now, past with timeshift, or in the future.
 */
enum class OpenedFromMode {
    EPG_LIST,
    GRID_VIEW,
}
