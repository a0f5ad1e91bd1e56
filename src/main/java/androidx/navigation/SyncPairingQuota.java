package androidx.navigation;

/** How many pairing attempts the sync service still allows, this hour and today. */
public final class SyncPairingQuota {
    public final int hourlyRemaining;
    public final int dailyRemaining;

    public SyncPairingQuota(int hourlyRemaining, int dailyRemaining) {
        this.hourlyRemaining = hourlyRemaining;
        this.dailyRemaining = dailyRemaining;
    }
}
