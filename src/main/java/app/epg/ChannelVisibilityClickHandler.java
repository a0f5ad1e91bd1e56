/*
 * Handles clicks on the channel visibility screen of a ChannelVisibilityListFragment, and the
 * action number chosen at construction decides what the button does. Action 0 starts a background
 * visibility change on the fragment's executor. Actions 1 and 2 ask for confirmation before
 * resetting order or names, and any other action cycles the group's sort order. The fragment is
 * shared state: its channels list gates every action except sorting, and its busy flag blocks a
 * second visibility change while one is queued or running.
 */
package app.epg;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;
import app.style.ButtonStyler;
import android.view.ContextThemeWrapper;

public final class ChannelVisibilityClickHandler implements View.OnClickListener {

    public final int action;

    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityClickHandler(ChannelVisibilityListFragment channelVisibilityListFragment, int action) {
        this.action = action;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
                // An empty list, or a change still in flight, makes the click do nothing.
                if (!channelVisibilityListFragment.channels.isEmpty() && !channelVisibilityListFragment.busy) {
                    // The result of hasHiddenChannels() becomes the task's flag, so the choice is
                    // made on the UI thread before the task starts.
                    boolean hideAll = channelVisibilityListFragment.hasHiddenChannels();
                    // busy is set and the controls are refreshed before the task is submitted, so
                    // a quick second click sees busy and is ignored instead of queuing a duplicate
                    // task.
                    channelVisibilityListFragment.busy = true;
                    channelVisibilityListFragment.updateControls();
                    channelVisibilityListFragment.executor.execute(new ChannelVisibilityTask(channelVisibilityListFragment, hideAll, 0));
                }
                break;
            case 1:
                ChannelVisibilityListFragment channelVisibilityListFragment2 = this.fragment;
                if (!channelVisibilityListFragment2.channels.isEmpty()) {
                    // Wrapping the fragment's context with AppTheme builds the dialog in that
                    // theme, whatever theme the host context carries.
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(channelVisibilityListFragment2.requireContext(), R.style.AppTheme);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(themedContext);
                    dialogBuilder.setTitle(R.string.dialog_reset_order_title);
                    dialogBuilder.setMessage(R.string.dialog_reset_order_message);
                    // Confirm maps to ChannelVisibilityClickListener mode 2 and cancel to mode 3,
                    // and the dismiss listener uses mode 1, so these numbers must stay paired with
                    // that class.
                    AlertDialog dialog = dialogBuilder
                            .setPositiveButton(R.string.btn_confirmer, new ChannelVisibilityClickListener(channelVisibilityListFragment2, 2))
                            .setNegativeButton(R.string.text_annuler, new ChannelVisibilityClickListener(channelVisibilityListFragment2, 3))
                            .create();
                    // Styling is applied to the built dialog after create() and before show().
                    ButtonStyler.style(dialog, null);
                    dialog.setOnDismissListener(new ChannelVisibilityDismissListener(channelVisibilityListFragment2, 1));
                    dialog.show();
                }
                break;
            case 2:
                ChannelVisibilityListFragment channelVisibilityListFragment3 = this.fragment;
                if (!channelVisibilityListFragment3.channels.isEmpty()) {
                    ContextThemeWrapper themedContext2 = new ContextThemeWrapper(channelVisibilityListFragment3.requireContext(), R.style.AppTheme);
                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(themedContext2);
                    dialogBuilder2.setTitle(R.string.dialog_reset_names_title);
                    dialogBuilder2.setMessage(R.string.dialog_reset_names_message);
                    // This dialog has the same shape as the order reset, with listener modes 0 and
                    // 1 and dismiss mode 0 for the name reset.
                    AlertDialog dialog2 = dialogBuilder2
                            .setPositiveButton(R.string.btn_confirmer, new ChannelVisibilityClickListener(channelVisibilityListFragment3, 0))
                            .setNegativeButton(R.string.text_annuler, new ChannelVisibilityClickListener(channelVisibilityListFragment3, 1))
                            .create();
                    ButtonStyler.style(dialog2, null);
                    dialog2.setOnDismissListener(new ChannelVisibilityDismissListener(channelVisibilityListFragment3, 0));
                    dialog2.show();
                }
                break;
            default:
                ChannelVisibilityListFragment channelVisibilityListFragment4 = this.fragment;
                // Without a sort view model the click is ignored.
                ChannelVisibilitySortViewModel channelVisibilitySortViewModel = channelVisibilityListFragment4.sortViewModel;
                if (channelVisibilitySortViewModel != null) {
                    // Sort state is held per group id, so cycling here leaves the order of other
                    // groups unchanged.
                    MutableLiveData<SortOrder> sortState = channelVisibilitySortViewModel.getSortState(channelVisibilityListFragment4.groupId);
                    SortOrder currentOrder = sortState.getValue();
                    // Cycle the sort order: none -> A-Z -> Z-A -> none.
                    SortOrder nextOrder = SortOrder.ALPHA_ASC;
                    // Any value other than ALPHA_ASC or ALPHA_DESC, including null before the
                    // LiveData holds a value, moves to ALPHA_ASC; for example, ALPHA_DESC gives
                    // NONE.
                    if (currentOrder == SortOrder.ALPHA_ASC) {
                        nextOrder = SortOrder.ALPHA_DESC;
                    } else if (currentOrder == SortOrder.ALPHA_DESC) {
                        nextOrder = SortOrder.NONE;
                    }
                    // setValue is used directly because click callbacks arrive on the main thread,
                    // which LiveData.setValue requires; observers are notified at once.
                    sortState.setValue(nextOrder);
                    break;
                }
                break;
        }
    }
}
