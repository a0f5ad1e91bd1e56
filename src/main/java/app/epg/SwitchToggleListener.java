/*
 * Click listener that flips the checked state of the given Switch, whichever view was clicked. id
 * only picks a branch, and each branch calls toggle.
 */
package app.epg;

public final class SwitchToggleListener implements android.view.View.OnClickListener
{
    public final int id;
    public final android.widget.Switch switchView;

    public SwitchToggleListener(android.widget.Switch switchView, int id) {
        this.id = id;
        this.switchView = switchView;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (id) {
            case 0:
        {
            switchView.toggle();
            return;
        }
            default:
                switchView.toggle();
                return;
    }
    }
}
