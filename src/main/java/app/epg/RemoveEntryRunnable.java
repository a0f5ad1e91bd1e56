/*
 * Queued work that makes a FilmsAdapter forget one loaded id. Removing a key that is not present
 * changes nothing.
 */
package app.epg;

/**
 * Removes {@code key} from the tracker's loaded ids while holding its lock.
 * Both kinds do the same work.
 */
public final class RemoveEntryRunnable implements Runnable {

    public final int kind;
    public final FilmsAdapter tracker;
    public final String key;

    public RemoveEntryRunnable(FilmsAdapter tracker, String key, int kind) {
        this.kind = kind;
        this.tracker = tracker;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                    FilmsAdapter a = tracker;
                    String key = this.key;
                    // Holding itemsLock makes the removal atomic with other code that guards
                    // loadedIds with the same lock.
                    synchronized (a.itemsLock) { a.loadedIds.remove(key); }
                    break;
                }
            default: {
                    FilmsAdapter a = tracker;
                    String key = this.key;
                    synchronized (a.itemsLock) { a.loadedIds.remove(key); }
                    break;
                }
        }
    }
}
