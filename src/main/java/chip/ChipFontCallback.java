/*
 * Handles typeface loading for two kinds of target: kind 0 targets a Chip, and any other kind a
 * ProgressUpdate. In t, a Chip resets its text and relayouts. A ProgressUpdate is marked dirty and
 * its listener notified, unless the load timed out. In s, only the ProgressUpdate path acts; the
 * Chip path does nothing.
 */
package chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import widget.ProgressListener;
import widget.ProgressUpdate;

public final class ChipFontCallback extends com.bumptech.glide.d_2 {
    public final int kind;
    public final Object target;

    public ChipFontCallback(Object target, int kind) {
        this.kind = kind;   // 0 = Chip
        this.target = target;
    }

    private void noOp(int value) {}

    @Override
    public final void t(Typeface typeface, boolean isLoadTimeout) {
        switch (kind) {
            case 0: {
                // target is cast according to kind, so kind 0 must be paired with a Chip and any
                // other kind with a ProgressUpdate, or a ClassCastException follows.
                Chip chip = (Chip) target;

                ChipDrawable chipDrawable = chip.e;
                // The text is set again, taken from the drawable when it draws text itself,
                // otherwise the chip's current text. requestLayout and invalidate then force a new
                // layout and redraw with the loaded typeface.
                chip.setText(chipDrawable.shouldDrawText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            }

            default: {
                if (!isLoadTimeout) {
                    ProgressUpdate update = (ProgressUpdate) target;
                    update.dirty = true;
                    // The listener is read through listenerRef. A null result is skipped, but
                    // dirty has already been set.
                    ProgressListener listener = (ProgressListener) update.listenerRef.get();
                    if (listener != null) {
                        listener.onUpdate();
                    }
                }
            }
        }
    }

    @Override
    public final void s(int reason) {
        switch (kind) {
            case 0:
                // Chip version → no-op
                break;

            default:
                ProgressUpdate update = (ProgressUpdate) target;
                update.dirty = true;
                ProgressListener listener = (ProgressListener) update.listenerRef.get();
                if (listener != null) {
                    listener.onUpdate();
                }
                break;
        }
    }
}
