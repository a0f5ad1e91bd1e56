package androidx.leanback.app;

import java.util.ArrayList;

/**
 * The programme rows built for the channel navigator's guide: b holds the rows, a is set when
 * they could not be read (the mini EPG then shows its error message).
 */
public final class l_2 {
    public final boolean a;
    public final ArrayList<Object> b;

    public l_2(boolean failed, ArrayList<Object> rows) {
        this.a = failed;
        this.b = rows;
    }
}
