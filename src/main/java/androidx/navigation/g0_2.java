package androidx.navigation;

/** How many pairing attempts the sync service still allows: a this hour, b today. */
public final class g0_2 {
    public final int a;
    public final int b;

    public g0_2(int hourlyRemaining, int dailyRemaining) {
        this.a = hourlyRemaining;
        this.b = dailyRemaining;
    }
}
