package androidx.leanback.app;

import java.util.ArrayList;

/**
 * The programme rows built for the channel navigator's guide: b holds the rows, a the index of
 * the programme airing now (-1 when none).
 */
public final class l_2 {
    public final int a;
    public final ArrayList<Object> b;

    public l_2(int currentIndex, ArrayList<Object> rows) {
        this.a = currentIndex;
        this.b = rows;
    }
}
