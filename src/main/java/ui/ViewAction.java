package ui;

import android.view.View;

/** A posted action on a view, chosen by kind. Kind 2: the view takes the focus. */
public final class ViewAction implements Runnable {
    public final View view;
    public final int kind;

    public ViewAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.requestFocus();
    }
}
