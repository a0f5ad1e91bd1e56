/*
 * A FrameLayout that holds one EPGEntity; setProgram stores it, parses its start and stop times as
 * zoned date-times and reads its title.
 */
package com.albevo.wave_iptv;

import android.widget.FrameLayout;

import java.time.ZonedDateTime;

public class ProgramItemView extends FrameLayout {

    public EPGEntity program;

    protected ProgramItemView() {
        super(null);
    }

    public void setProgram(EPGEntity program) {
        this.program = program;

        // parse needs ISO-8601 text with an offset or zone and throws DateTimeParseException
        // otherwise.
        ZonedDateTime startUtc = ZonedDateTime.parse(program.startTime);
        ZonedDateTime stopUtc = ZonedDateTime.parse(program.stopTime);

        String title = this.program.title;
        throw null;
    }
}
