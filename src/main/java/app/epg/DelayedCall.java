/*
 * Runnable that repeats a focus request later. When run, it calls requestItemFocus on the held
 * SectionViewHolder with the same two indices and the stored count plus one, so each delayed
 * attempt passes a higher counter to the next.
 */
package app.epg;

/**
 * Rappel différé de {@link ActionTarget#retry} avec le compteur incrémenté.
 */
public final class DelayedCall implements Runnable {
    public final int kind;
    public final SectionViewHolder target;
    public final int index1;
    public final int index2;
    public final int remaining;

    public DelayedCall(SectionViewHolder actionTarget, int index1, int index2, int remaining, int kind) {
        this.kind = kind;
        this.target = actionTarget;
        this.index1 = index1;
        this.index2 = index2;
        this.remaining = remaining;
    }

    @Override
    public final void run() {
        // Whatever kind holds, the call passes remaining + 1; for example, a stored 2 reaches
        // requestItemFocus as 3.
        switch (this.kind) {
            case 0: {
                this.target.requestItemFocus(this.index1, this.index2, this.remaining + 1);
                break;
            }
            default: {
                this.target.requestItemFocus(this.index1, this.index2, this.remaining + 1);
                break;
            }
        }
    }
}
