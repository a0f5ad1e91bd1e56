package androidx.leanback.app;

import java.util.ArrayList;

/**
 * The programme rows built for the channel navigator's guide (rows); failed is set when
 * they could not be read (the mini EPG then shows its error message).
 */
public final class NavigatorProgrammeRows {
    public final boolean failed;
    public final ArrayList<Object> rows;

    public NavigatorProgrammeRows(boolean failed, ArrayList<Object> rows) {
        this.failed = failed;
        this.rows = rows;
    }
}
