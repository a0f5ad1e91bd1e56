/*
 * Runnable that defers one of two SectionViewHolder calls using two stored integers. Kind 0
 * applies a selection, and any other kind requests item focus with a trailing zero argument.
 */
package app.epg;

public final class ActionRunner implements Runnable {
    public final int first;
    public final int kind;
    public final int second;
    public final SectionViewHolder target;

    public ActionRunner(SectionViewHolder sectionViewHolder, int i, int i2, int i3) {
        this.kind = i3;
        this.target = sectionViewHolder;
        this.first = i;
        this.second = i2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.applySelection(this.first, this.second);
                return;
            default:
                this.target.requestItemFocus(this.first, this.second, 0);
                return;
        }
    }
}
