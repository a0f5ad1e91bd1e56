/*
 * Runs once, on the anchor's next pre-draw. It unregisters itself from the anchor's tree observer.
 * Then, if behavior.a still equals the captured expandedState, it calls behavior.w with the
 * expanded view, the anchor, the b value from the button's r field, and false.
 */
package transform;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expandable.ExpandableWidget;

public final class ExpandablePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View anchor;
    public final int expandedState;
    public final ExpandableWidget expandedView;

    public ExpandablePreDrawListener(
            ExpandableBehavior behavior,
            View anchor,
            int expandedState,
            ExpandableWidget expandedView) {
        this.behavior = behavior;
        this.anchor = anchor;
        this.expandedState = expandedState;
        this.expandedView = expandedView;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing itself first makes the listener run only once, even if the call below triggers
        // further draws.
        anchor.getViewTreeObserver().removeOnPreDrawListener(this);
        if (behavior.a == expandedState) {
            // The cast assumes the expanded widget is a FloatingActionButton.
            behavior.w((View) expandedView, anchor, ((FloatingActionButton) expandedView).r.b, false);
        }
        // Returning false cancels the current drawing pass.
        return false;
    }
}
